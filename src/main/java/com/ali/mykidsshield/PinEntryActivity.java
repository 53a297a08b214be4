/*
 * PIN entry screen that restores the failed-attempt count and lockout deadline from
 * ParentAuthPrefs and shows either a countdown or the attempt count. Clicks on submit and
 * forgot-PIN go to one listener type, chosen by index 0 and 1. The title changes when the screen
 * is opened from kiosk mode.
 */
package com.ali.mykidsshield;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kiosk.PinEntryClickListener;

public class PinEntryActivity extends AppCompatActivity {

    public EditText pinField;
    public Button submitButton;
    public Button forgotPinButton;
    public TextView titleView;
    public TextView attemptsView;
    /**
     * Reloaded from preferences in onCreate, so the count carries over when the screen is
     * reopened.
     */
    public int failedAttempts = 0;
    /**
     * Wall-clock time in milliseconds until which input stays locked; 0 means no lockout.
     */
    public long lockoutTime = 0;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        boolean callFromKiosk = getIntent().getBooleanExtra("from_kiosk", false);
        
        setContentView(R.layout.activity_pin_entry);
        
        pinField = findViewById(R.id.etPin);
        submitButton = findViewById(R.id.btnSubmit);
        forgotPinButton = findViewById(R.id.btnForgotPin);
        titleView = findViewById(R.id.tvTitle);
        attemptsView = findViewById(R.id.tvAttempts);
        
        if (callFromKiosk) {
            titleView.setText("Accès Parent");
        } else {
            titleView.setText("Entrez le PIN");
        }
        
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        
        SharedPreferences prefs = getSharedPreferences("ParentAuthPrefs", MODE_PRIVATE);
        failedAttempts = prefs.getInt("failed_attempts", 0);
        lockoutTime = prefs.getLong("lockout_time", 0);
        
        updateLockoutState();
        
        submitButton.setOnClickListener(new PinEntryClickListener(this, 0));
        
        forgotPinButton.setOnClickListener(new PinEntryClickListener(this, 1));
    }

    /**
     * Must run after the views are found, because it changes them. It checks the lockout against
     * the clock once per call; for example, a deadline 30500 ms ahead shows 30 seconds after
     * integer division.
     */
    public final void updateLockoutState() {
        long currentTime = System.currentTimeMillis();
        if (lockoutTime > currentTime) {
            long remainingSeconds = (lockoutTime - currentTime) / 1000;
            submitButton.setEnabled(false);
            pinField.setEnabled(false);
            attemptsView.setText("Trop de tentatives. Réessayez dans " + remainingSeconds + " secondes");
            attemptsView.setVisibility(View.VISIBLE);
        } else if (failedAttempts > 0) {
            attemptsView.setText("Échecs: " + failedAttempts + "/5");
            attemptsView.setVisibility(View.VISIBLE);
        }
    }

}

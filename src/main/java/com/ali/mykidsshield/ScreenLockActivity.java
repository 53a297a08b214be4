/*
 * Full-screen block shown when the day's screen time has run out. Back does nothing, and the
 * unlock button passes this activity to ClickDispatcher with index 8.
 */
package com.ali.mykidsshield;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.datepicker.ClickDispatcher;

import androidx.appcompat.app.AppCompatActivity;

public class ScreenLockActivity extends AppCompatActivity {
    public Button unlockButton;

    public TextView messageView;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_screen_lock);
        
        messageView = findViewById(R.id.tvMessage);
        unlockButton = findViewById(R.id.btnUnlock);
        
        messageView.setText("Temps d'écran écoulé pour la journée !\n\nEntrez le PIN parent pour réinitialiser ou ajouter du temps.");
        
        unlockButton.setOnClickListener(new ClickDispatcher(8, this));
    }
    
    @Override
    public final void onBackPressed() {
        return;
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever its request code, resets daily_start_time in ParentAuthPrefs to
        // now and closes the lock. Any other result leaves the screen up.
        if (resultCode == RESULT_OK) {
            SharedPreferences prefs = getSharedPreferences("ParentAuthPrefs", MODE_PRIVATE);
            prefs.edit().putLong("daily_start_time", System.currentTimeMillis()).apply();
            finish();
        }
    }
}

/*
 * PIN creation screen that also serves for changing the PIN when the change_pin extra is true;
 * here that only changes the title and button text. The confirm field starts hidden, and the save
 * button passes this activity to ClickDispatcher with index 5.
 */
package com.ali.mykidsshield;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.datepicker.ClickDispatcher;

import androidx.appcompat.app.AppCompatActivity;

public class PinSetupActivity extends AppCompatActivity {
    public EditText pinField;
    public EditText confirmPinField;
    public Button saveButton;
    public TextView titleView;
    public boolean changePinMode = false;
    public boolean pinSavedFlag = false;
    /**
     * pendingPin starts empty and pinSavedFlag starts false; both are public fields, readable by
     * the click handler that receives this activity.
     */
    public String pendingPin = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pin_setup);

        changePinMode = getIntent().getBooleanExtra("change_pin", false);

        pinField = findViewById(R.id.etPin);
        confirmPinField = findViewById(R.id.etConfirmPin);
        saveButton = findViewById(R.id.btnSave);
        titleView = findViewById(R.id.tvTitle);

        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        confirmPinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        confirmPinField.setVisibility(View.GONE);

        if (changePinMode) {
            titleView.setText("Change PIN");
            saveButton.setText("Update PIN");
        }

        saveButton.setOnClickListener(new ClickDispatcher(5, this));
    }
}

/*
 * Recovery screen that shows the stored recovery question, or a default when none was saved, with
 * fields for the answer and a new PIN. The confirm button passes this activity to ClickDispatcher with index
 * 7.
 */
package com.ali.mykidsshield;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.datepicker.ClickDispatcher;

import androidx.appcompat.app.AppCompatActivity;

public class RecoveryQuestionActivity extends AppCompatActivity {
    public TextView questionView;
    public EditText answerField;
    public EditText newPinField;
    public Button confirmButton;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.dialog_recovery);
        
        questionView = findViewById(R.id.tvQuestion);
        answerField = findViewById(R.id.etAnswer);
        newPinField = findViewById(R.id.etNewPin);
        confirmButton = findViewById(R.id.btnConfirm);
        
        SharedPreferences prefs = getSharedPreferences("ParentAuthPrefs", MODE_PRIVATE);
        // Reads the same ParentAuthPrefs file as the PIN screens, so a question saved under
        // recovery_question appears here.
        String question = prefs.getString("recovery_question", "What is your favorite color?");
        questionView.setText(question);
        
        confirmButton.setOnClickListener(new ClickDispatcher(7, this));
    }
}

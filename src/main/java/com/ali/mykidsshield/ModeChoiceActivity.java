/*
 * Chooses the first real screen from a mode stored in private preferences under "selected_mode".
 * With no saved value, it shows two buttons whose listeners receive the preferences, index 0 for
 * the child button and 1 for the parent button. A saved "child" goes straight to KioskActivity,
 * and any other value goes to ParentAuthActivity.
 */
package com.ali.mykidsshield;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.kiosk.InstallClickListener;

public class ModeChoiceActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("PikoModePrefs", MODE_PRIVATE);
        String saved = prefs.getString("selected_mode", null);

        if (saved == null) {
            setContentView(R.layout.activity_mode_choice);
            Button childBtn = findViewById(R.id.btn_child_mode);
            Button parentBtn = findViewById(R.id.btn_parent_mode);
            childBtn.setOnClickListener(new InstallClickListener(this, 0, prefs));
            parentBtn.setOnClickListener(new InstallClickListener(this, 1, prefs));
        } else if ("child".equals(saved)) {
            Intent intent = new Intent(this, KioskActivity.class);
            // NEW_TASK with CLEAR_TOP, together with finish, keeps this routing screen from
            // staying behind the kiosk on the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, ParentAuthActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}

/*
 * Gate in front of parent mode. It seeds the default app list, then sends the user to PIN setup
 * when no PIN has been recorded, or to PIN entry otherwise, passing on the from_kiosk flag.
 * Whatever comes back, this activity finishes; only an OK result opens ParentModeActivity.
 */
package com.ali.mykidsshield;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.kiosk.AppRegistry;

public class ParentAuthActivity extends AppCompatActivity {
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AppRegistry registry = new AppRegistry( this );
        registry.seedDefaultApps();
        
        SharedPreferences prefs = getSharedPreferences("ParentAuthPrefs", MODE_PRIVATE);
        boolean pinSet = prefs.getBoolean("pin_set", false);

        boolean fromKiosk = getIntent().getBooleanExtra("from_kiosk", false);

        if (!pinSet) {
            Intent intent = new Intent(this, PinSetupActivity.class);
            if (fromKiosk) {
                intent.putExtra("from_kiosk", true);
            }
            startActivityForResult(intent, 1001);
        } else {
            Intent intent = new Intent(this, PinEntryActivity.class);
            if (fromKiosk) {
                intent.putExtra("from_kiosk", true);
            }
            startActivityForResult(intent, 1002);
        }
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so an OK from either setup (1001) or entry (1002) opens
        // parent mode; any other result just closes this screen.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ParentModeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }
    
    /**
     * Back is swallowed without calling super, so the back key cannot dismiss this screen.
     */
    @Override
    public final void onBackPressed() {
        return;
    }
}

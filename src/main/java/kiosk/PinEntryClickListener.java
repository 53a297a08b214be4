/*
 * Click handler of PinEntryActivity. Type 0 checks the typed PIN against the stored hash: a match
 * clears the failure count and lockout and returns RESULT_OK, a mismatch counts the failure and
 * from the fifth one on locks input for LOCKOUT_MS. Any other type opens the recovery screen.
 */
package kiosk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.ali.mykidsshield.PinEntryActivity;
import com.ali.mykidsshield.RecoveryQuestionActivity;

import security.PinHasher;

public final class PinEntryClickListener implements View.OnClickListener {
    public static final int MAX_ATTEMPTS = 5;
    public static final long LOCKOUT_MS = 30000;
    public final PinEntryActivity activity;
    public final int type;

    public PinEntryClickListener(PinEntryActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                SharedPreferences prefs = activity.getSharedPreferences("ParentAuthPrefs", Activity.MODE_PRIVATE);
                String pin = activity.pinField.getText().toString().trim();
                if (PinHasher.hash(pin).equals(prefs.getString("parent_pin", null))) {
                    prefs.edit().remove("failed_attempts").remove("lockout_time").apply();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    return;
                }
                activity.failedAttempts++;
                if (activity.failedAttempts >= MAX_ATTEMPTS) {
                    activity.lockoutTime = System.currentTimeMillis() + LOCKOUT_MS;
                }
                prefs.edit().putInt("failed_attempts", activity.failedAttempts)
                        .putLong("lockout_time", activity.lockoutTime).apply();
                activity.updateLockoutState();
                return;
            default:
                activity.startActivity(new Intent(activity, RecoveryQuestionActivity.class));
        }
    }
}

/*
 * Receiver bound to a KioskActivity, with two modes chosen by type. Type 0 reacts only to
 * PROFILE_CHANGED and reloads the kiosk's profile. Other types relay parent requests:
 * LIST_MODE_LOCK becomes a TIME_LOCK broadcast carrying lock_reason as "reason", and
 * ADD_BONUS_TIME becomes BONUS_TIME_ADDED carrying the same bonus_ms. These are the same actions
 * DashboardServer sends.
 */
package app.kiosk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ali.mykidsshield.KioskActivity;

public final class KioskBroadcastReceiver extends BroadcastReceiver {
    public final int type;
    public final KioskActivity activity;

    public KioskBroadcastReceiver(KioskActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        KioskActivity kioskActivity;
        switch (type) {
            case 0:
                if ("com.example.mykidsshield.PROFILE_CHANGED".equals(intent.getAction())) {
                    kioskActivity = activity;
                    // The profile is reloaded before views are refreshed, so the refresh draws the
                    // newly chosen profile.
                    kioskActivity.refreshApps();
                    activity.refreshFooter();
                    return;
                }
                return;
            default:
                String action = intent.getAction();
                if ("com.example.mykidsshield.LIST_MODE_LOCK".equals(action)) {
                    // A missing lock_reason arrives as null and is forwarded as null.
                    String stringExtra = intent.getStringExtra("lock_reason");
                    kioskActivity = activity;
                    Log.d("KioskActivity", "Parent lock requested, reason: " + stringExtra);
                    Intent lockIntent = new Intent("com.example.mykidsshield.TIME_LOCK");
                    // The relay is limited to this package, so only the app's own receivers see
                    // the lock.
                    lockIntent.setPackage(kioskActivity.getPackageName());
                    lockIntent.putExtra("reason", stringExtra);
                    kioskActivity.sendBroadcast(lockIntent);
                } else if ("com.example.mykidsshield.ADD_BONUS_TIME".equals(action)) {
                    // A missing bonus_ms defaults to 0, which is still relayed.
                    long longExtra = intent.getLongExtra("bonus_ms", 0);
                    kioskActivity = activity;
                    Log.d("KioskActivity", "Parent bonus time: " + longExtra + "ms");
                    Intent bonusIntent = new Intent("com.example.mykidsshield.BONUS_TIME_ADDED");
                    bonusIntent.setPackage(kioskActivity.getPackageName());
                    bonusIntent.putExtra("bonus_ms", longExtra);
                    kioskActivity.sendBroadcast(bonusIntent);
                }
        }
    }
}

/*
 * Repeating task that posts itself again on its target's main-thread handler. Kind 9 is
 * KioskActivity's clock. Kind 10 is ScreenTimeEnforcer's check: the time since daily_start_time
 * in ParentAuthPrefs is held against DAILY_LIMIT_MS plus the granted bonus, and once it is used up
 * ScreenLockActivity is shown, once until the time is extended or restarted.
 */
package com.ali.mykidsshield;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class RepeatingTask implements Runnable {
    public static final long DAILY_LIMIT_MS = 2 * 60 * 60 * 1000L;
    public static final long CHECK_INTERVAL_MS = 60 * 1000L;
    public final int kind;
    public final Object target;

    public RepeatingTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 9:
                KioskActivity kiosk = (KioskActivity) target;
                Date now = new Date();
                kiosk.timeText.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now));
                kiosk.dateText.setText(new SimpleDateFormat("EEEE d MMMM", Locale.getDefault()).format(now));
                kiosk.handler.postDelayed(this, 1000);
                return;
            default:
                ScreenTimeEnforcer enforcer = (ScreenTimeEnforcer) target;
                SharedPreferences prefs = enforcer.getSharedPreferences("ParentAuthPrefs", Context.MODE_PRIVATE);
                long nowMs = System.currentTimeMillis();
                if (!prefs.contains("daily_start_time")) {
                    prefs.edit().putLong("daily_start_time", nowMs).apply();
                }
                long used = nowMs - prefs.getLong("daily_start_time", nowMs);
                if (used < DAILY_LIMIT_MS + enforcer.bonusMs) {
                    enforcer.enforcing = false;
                } else if (!enforcer.enforcing) {
                    enforcer.enforcing = true;
                    enforcer.showLockScreen();
                }
                enforcer.mainHandler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    }
}

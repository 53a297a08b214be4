/*
 * Broadcast receiver with its work chosen by kind. Kind 1 refreshes ParentModeActivity's profile
 * list on PROFILE_CHANGED. Kind 2 serves ScreenTimeEnforcer: BONUS_TIME_ADDED adds its bonus_ms
 * to the day's allowance, and TIME_LOCK shows ScreenLockActivity at once.
 */
package com.ali.mykidsshield;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AppEventReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public AppEventReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 1:
                ((ParentModeActivity) target).refreshProfiles();
                return;
            default:
                ScreenTimeEnforcer enforcer = (ScreenTimeEnforcer) target;
                if ("com.example.mykidsshield.BONUS_TIME_ADDED".equals(intent.getAction())) {
                    enforcer.bonusMs += intent.getLongExtra("bonus_ms", 0);
                    enforcer.bonusActive = true;
                } else {
                    enforcer.showLockScreen();
                }
        }
    }
}

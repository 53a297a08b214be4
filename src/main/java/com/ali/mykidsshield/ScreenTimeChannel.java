/*
 * The notification channel of ScreenTimeEnforcer's foreground notification.
 */
package com.ali.mykidsshield;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class ScreenTimeChannel {
    /**
     * Notifications must carry this same id to be shown under this channel.
     */
    public static final String CHANNEL_ID = "screen_time";

    /**
     * Returns a new unregistered channel whose low importance means its notifications make no
     * sound.
     */
    public static NotificationChannel create() {
        return new NotificationChannel(CHANNEL_ID, "Screen Time", NotificationManager.IMPORTANCE_LOW);
    }
}

/*
 * The notification channel of ScreenTimeEnforcer's foreground notification.
 */
package e;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class v_2 {
    public static final String CHANNEL_ID = "screen_time";

    public static NotificationChannel b() {
        return new NotificationChannel(CHANNEL_ID, "Screen Time", NotificationManager.IMPORTANCE_LOW);
    }
}

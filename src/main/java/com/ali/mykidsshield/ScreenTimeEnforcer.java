/*
 * Foreground service that runs enforcementTask on the main looper and listens for bonus-time
 * grants and lock requests. onCreate sets up the helpers, the notification channel where one is
 * needed, the foreground notification and the receiver, then starts the task. onDestroy removes
 * the task and the receiver before calling super.
 */
package com.ali.mykidsshield;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.kiosk.ProfileStore;

public class ScreenTimeEnforcer extends Service {
    /**
     * Bound to the main looper, so enforcementTask runs on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public NotificationManagerCompat notificationHelper;
    public ProfileStore profileStore;
    
    /**
     * Both flags start false for each service instance; they are not restored from storage here.
     */
    public boolean enforcing = false;
    public boolean bonusActive = false;
    public long bonusMs = 0;
    
    public final RepeatingTask enforcementTask = new RepeatingTask(10, this);
    
    /**
     * Receives bonus time grants and immediate lock requests.
     */
    public final AppEventReceiver bonusTimeReceiver = new AppEventReceiver(2, this);
    
    @Override
    public final void onCreate() {
        super.onCreate();
        notificationHelper = NotificationManagerCompat.from(this);
        profileStore = new ProfileStore(this);
        
        // Notification channels exist from Android 8.0 on, and there the channel must exist before
        // the foreground notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = ScreenTimeChannel.create();
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ScreenTimeChannel.CHANNEL_ID);
        builder.setContentTitle("Screen Time Enforcer");
        builder.setContentText("Monitoring screen time...");
        builder.setSmallIcon(android.R.drawable.ic_lock_idle_lock);
        
        // A service started in the foreground must call this soon or the system stops it; the
        // notification id must not be 0.
        startForeground(1, builder.build());
        
        IntentFilter bonusFilter = new IntentFilter("com.example.mykidsshield.BONUS_TIME_ADDED");
        bonusFilter.addAction("com.example.mykidsshield.TIME_LOCK");
        ContextCompat.registerReceiver(this, bonusTimeReceiver, bonusFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        
        mainHandler.post(enforcementTask);
    }
    
    @Override
    public final void onDestroy() {
        // Removing pending posts first keeps the task from running after teardown.
        mainHandler.removeCallbacks(enforcementTask);
        unregisterReceiver(bonusTimeReceiver);
        super.onDestroy();
    }
    
    /**
     * Shows ScreenLockActivity from this service, which has no task of its own.
     */
    public final void showLockScreen() {
        Intent lockIntent = new Intent(this, ScreenLockActivity.class);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(lockIntent);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

}

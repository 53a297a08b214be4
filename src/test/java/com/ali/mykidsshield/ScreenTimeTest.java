/*
 * Robolectric tests for the screen-time flow. KioskActivity starts ScreenTimeEnforcer as a
 * foreground service, which records daily_start_time and checks it on a repeating interval.
 * ScreenLockActivity opens once the used time reaches the daily limit or a TIME_LOCK broadcast
 * arrives, while BONUS_TIME_ADDED broadcasts push the limit back. The lock screen unlocks only
 * through PinEntryActivity and the hashed parent PIN, which resets the day. The tests and the code
 * share state only through ParentAuthPrefs, so each step writes prefs first and then runs the main
 * looper.
 */
package com.ali.mykidsshield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import security.PinHasher;

@RunWith(RobolectricTestRunner.class)
public class ScreenTimeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file name must match the one the production code reads, because the tests set and check
     * its keys directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("ParentAuthPrefs", Context.MODE_PRIVATE);

    /**
     * Robolectric's main looper is paused, so this moves its clock forward by ms and runs every
     * callback that comes due in that window, such as the enforcer's repeating check.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * setPackage makes the broadcast explicit to this app's receivers. The idle call then delivers
     * it on the main looper before the next assertion.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Real wall-clock time drives the check, so elapsed time is set through daily_start_time.
    private void spend(long ms) {
        // commit writes at once, so the next check sees the new value. For example,
        // spend(DAILY_LIMIT_MS) puts the start a full limit in the past, so one interval later the
        // used time is at least the limit.
        prefs.edit().putLong("daily_start_time", System.currentTimeMillis() - ms).commit();
        idle(RepeatingTask.CHECK_INTERVAL_MS);
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns, so null means nothing has started since the
        // last call.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertLockStarted() {
        Intent lock = nextStarted();
        assertNotNull(lock);
        assertEquals(ScreenLockActivity.class.getName(), lock.getComponent().getClassName());
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, because there
        // is no task to start it in.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void kioskStartsTheEnforcerWhichLocksWhenTheDayIsUsedUp() throws Exception {
        Robolectric.buildActivity(KioskActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenTimeEnforcer.class.getName(), started.getComponent().getClassName());
        // getServiceInfo throws NameNotFoundException if the service is not declared in the
        // manifest. That is why the test declares throws Exception.
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, ScreenTimeEnforcer.class), 0));

        // This is captured before create(), so any start time the service writes during onCreate
        // is at or after it.
        long before = System.currentTimeMillis();
        ServiceController<ScreenTimeEnforcer> controller = Robolectric.buildService(ScreenTimeEnforcer.class, started).create();
        Notification n = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Screen Time Enforcer", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Monitoring screen time...", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ScreenTimeChannel.CHANNEL_ID, n.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));

        assertTrue(prefs.getLong("daily_start_time", 0) >= before);
        idle(RepeatingTask.CHECK_INTERVAL_MS);
        // With a fresh start time, one interval is far below the limit, so no lock is started.
        assertNull(nextStarted());
        spend(RepeatingTask.DAILY_LIMIT_MS);
        assertLockStarted();

        controller.destroy();
        // The service is destroyed, so neither this broadcast nor later checks may start a lock or
        // write daily_start_time again.
        broadcast(new Intent("com.example.mykidsshield.TIME_LOCK"));
        prefs.edit().remove("daily_start_time").commit();
        idle(2 * RepeatingTask.CHECK_INTERVAL_MS);
        assertNull(nextStarted());
        assertFalse(prefs.contains("daily_start_time"));
    }

    @Test
    public void bonusTimeDelaysTheLockAndTimeLockLocksAtOnce() {
        // 10 minutes of the day remain, so creating the service must not lock yet.
        spend(RepeatingTask.DAILY_LIMIT_MS - 10 * 60_000L);
        Robolectric.buildService(ScreenTimeEnforcer.class).create();
        assertNull(nextStarted());

        broadcast(new Intent("com.example.mykidsshield.TIME_LOCK"));
        assertLockStarted();

        broadcast(new Intent("com.example.mykidsshield.BONUS_TIME_ADDED").putExtra("bonus_ms", 5 * 60_000L));
        broadcast(new Intent("com.example.mykidsshield.BONUS_TIME_ADDED").putExtra("bonus_ms", 5 * 60_000L));
        // Both 5-minute bonuses add up to 10 minutes. Limit plus 5 minutes is still under the new
        // total, so nothing starts; limit plus 10 minutes reaches it and locks.
        spend(RepeatingTask.DAILY_LIMIT_MS + 5 * 60_000L);
        assertNull(nextStarted());
        spend(RepeatingTask.DAILY_LIMIT_MS + 10 * 60_000L);
        assertLockStarted();
        // The lock is already up: later checks do not start another one.
        idle(3 * RepeatingTask.CHECK_INTERVAL_MS);
        assertNull(nextStarted());
    }

    @Test
    public void lockScreenUnlocksOnlyThroughTheParentPin() {
        // The PIN is stored through PinHasher.hash along with the pin_set flag. The start time is
        // set a full limit back, so the lock screen opens on a used-up day.
        prefs.edit().putString("parent_pin", PinHasher.hash("1234")).putBoolean("pin_set", true)
                .putLong("daily_start_time", System.currentTimeMillis() - RepeatingTask.DAILY_LIMIT_MS).commit();
        ScreenLockActivity lock = Robolectric.buildActivity(ScreenLockActivity.class).setup().get();
        assertTrue(((TextView) lock.findViewById(R.id.tvMessage)).getText().toString().startsWith("Temps d'écran écoulé"));
        // Back is swallowed, so the lock cannot be dismissed without the PIN.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());

        long spent = prefs.getLong("daily_start_time", 0);
        lock.findViewById(R.id.btnUnlock).performClick();
        ShadowActivity.IntentForResult request = shadowOf(lock).getNextStartedActivityForResult();
        assertEquals(PinEntryActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(200, request.requestCode);
        assertTrue(request.intent.getBooleanExtra("from_kiosk", false));
        // Cancelling the PIN screen leaves the used-up day and the lock as they are.
        shadowOf(lock).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(spent, prefs.getLong("daily_start_time", 0));
        assertFalse(lock.isFinishing());

        // PinEntryActivity gets the same intent, so it also sees from_kiosk=true.
        PinEntryActivity pin = Robolectric.buildActivity(PinEntryActivity.class, request.intent).setup().get();
        ((EditText) pin.findViewById(R.id.etPin)).setText("1234");
        pin.findViewById(R.id.btnSubmit).performClick();
        assertTrue(pin.isFinishing());
        long before = System.currentTimeMillis();
        // Robolectric does not route a result between separately built activities. receiveResult
        // passes the PIN screen's result code and data to the lock's onActivityResult.
        shadowOf(lock).receiveResult(request.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        // A correct PIN resets daily_start_time to now, which starts a fresh day and finishes the
        // lock.
        assertTrue(prefs.getLong("daily_start_time", 0) >= before);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void cancelledPinEntryLeavesTheLockAndTheUsedTime() {
        long start = System.currentTimeMillis() - RepeatingTask.DAILY_LIMIT_MS;
        prefs.edit().putLong("daily_start_time", start).commit();
        ScreenLockActivity lock = Robolectric.buildActivity(ScreenLockActivity.class).setup().get();
        lock.findViewById(R.id.btnUnlock).performClick();
        // getNextStartedActivity also returns the PIN intent started for a result.
        Intent pinIntent = shadowOf(lock).getNextStartedActivity();
        shadowOf(lock).receiveResult(pinIntent, Activity.RESULT_CANCELED, null);
        assertFalse(lock.isFinishing());
        assertEquals(start, prefs.getLong("daily_start_time", 0));
    }

    @Test
    public void deviceAdminShowsItsEnableAndDisableNotices() {
        // The callbacks are called directly instead of through a broadcast, and each toast text is
        // read back with ShadowToast.
        DeviceAdminReceiver receiver = new DeviceAdminReceiver();
        receiver.onEnabled(app, new Intent("android.app.action.DEVICE_ADMIN_ENABLED"));
        assertEquals("Device admin enabled - Kiosk mode locked down", ShadowToast.getTextOfLatestToast());
        receiver.onDisabled(app, new Intent("android.app.action.DEVICE_ADMIN_DISABLED"));
        assertEquals("Device admin disabled - Kiosk mode can be exited", ShadowToast.getTextOfLatestToast());
    }
}

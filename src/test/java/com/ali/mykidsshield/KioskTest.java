/*
 * Robolectric tests of the kiosk home screen and the screens it opens. They cover the app grid
 * built from AppRegistry and the package manager, the footer long press that needs parent
 * authentication, the clock that RepeatingTask ticks every second, blocked system keys, and the
 * relay of parent broadcasts while the kiosk is resumed. They also cover the creation zone grid
 * and the pairing screen's address, token, URI and QR code. The main looper stays paused, so
 * delayed and broadcast work runs only when a test idles it.
 */
package com.ali.mykidsshield;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.*;

import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.InetAddress;
import java.time.Duration;
import java.util.*;

import app.kiosk.AppRegistry;
import app.kiosk.AuthorizedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class KioskTest {
    /**
     * Prefix shared by the broadcast actions the kiosk receives and sends.
     */
    private static final String APP = "com.example.mykidsshield.";

    /**
     * setup() runs create, start and resume, so the kiosk is in the foreground.
     */
    private static KioskActivity kiosk() {
        return Robolectric.buildActivity(KioskActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String label(GridView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString();
    }

    private static Drawable icon(GridView grid, int i) {
        return ((ImageView) grid.getChildAt(i).findViewById(R.id.iv_app_icon)).getDrawable();
    }

    /**
     * Moves the paused main looper's clock forward, so callbacks posted with delays up to that
     * time run.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Takes the next started intent off the queue, so each call checks a new launch.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void homeShowsRegistryAppsAndTapLaunchesTheInstalledOne() {
        // Installs GCompris with a label, an icon and a launcher activity so it can be started.
        // Kolibri stays uninstalled.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "net.gcompris.gcompris";
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        pkg.applicationInfo.nonLocalizedLabel = "GCompris Edu";
        shadowOf(pm).installPackage(pkg);
        Drawable gcomprisIcon = new ColorDrawable(Color.RED);
        shadowOf(pm).setApplicationIcon(pkg.packageName, gcomprisIcon);
        ComponentName main = new ComponentName(pkg.packageName, pkg.packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);

        KioskActivity kiosk = kiosk();
        GridView grid = kiosk.findViewById(R.id.grid_apps);
        // Nothing is saved in AppRegistry here, yet the grid still shows six entries.
        assertEquals(6, grid.getCount());
        // For an installed app, the label and icon come from the package manager rather than from
        // the stored name.
        assertEquals("GCompris Edu", label(grid, 0));
        assertSame(gcomprisIcon, icon(grid, 0));
        // An app that is not installed keeps its own name and uses the app's launcher mipmap as
        // its icon.
        assertEquals("Kolibri", label(grid, 1));
        assertEquals(R.mipmap.ic_launcher, shadowOf(icon(grid, 1)).getCreatedFromResId());
        assertEquals("Espace du jour", text(kiosk, R.id.footer));

        // Tapping the installed app starts its launcher activity. Tapping the missing one starts
        // nothing.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(main, shadowOf(kiosk).getNextStartedActivity().getComponent());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertNull(shadowOf(kiosk).getNextStartedActivity());
    }

    @Test
    public void footerLongPressOpensParentModeOnlyAfterParentAuthSucceeds() {
        KioskActivity kiosk = kiosk();
        // The long press is consumed and starts ParentAuthActivity with from_kiosk set, using
        // request code 2001.
        assertTrue(kiosk.findViewById(R.id.footer).performLongClick());
        Intent auth = started(kiosk, ParentAuthActivity.class);
        assertTrue(auth.getBooleanExtra("from_kiosk", false));
        assertEquals(2001, shadowOf(kiosk).getNextStartedActivityForResult().requestCode);

        // A cancelled result opens nothing. Only RESULT_OK goes on to ParentModeActivity.
        shadowOf(kiosk).receiveResult(auth, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(kiosk).getNextStartedActivity());
        shadowOf(kiosk).receiveResult(auth, Activity.RESULT_OK, null);
        started(kiosk, ParentModeActivity.class);
    }

    @Test
    public void clockTicksEverySecondUntilTheKioskIsDestroyed() {
        ActivityController<KioskActivity> controller = Robolectric.buildActivity(KioskActivity.class).setup();
        TextView time = controller.get().findViewById(R.id.tv_time);
        // The date reads as word, day number, word, matching the "EEEE d MMMM" pattern in
        // RepeatingTask.
        assertTrue(text(controller.get(), R.id.tv_date).matches("\\p{L}+ \\d{1,2} \\p{L}+"));
        // The time is cleared before idling, so any text seen after one second was written by the
        // next tick.
        time.setText("");
        idle(1);
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));

        // After destroy no tick fills the cleared time within five seconds, so the repeating
        // callback stops with the activity.
        controller.pause().stop().destroy();
        time.setText("");
        idle(5);
        assertEquals("", time.getText().toString());
    }

    @Test
    public void systemKeysAndBackAreSwallowed() {
        KioskActivity kiosk = kiosk();
        // onKeyDown returns true for Back, Home and App Switch, so the kiosk consumes these keys.
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_APP_SWITCH}) {
            assertTrue(kiosk.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        // onBackPressed does not finish the kiosk.
        kiosk.onBackPressed();
        assertFalse(kiosk.isFinishing());
    }

    @Test
    public void parentRequestsAreRelayedOnlyWhileTheKioskIsResumed() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<KioskActivity> controller = Robolectric.buildActivity(KioskActivity.class).setup();
        // LIST_MODE_LOCK is relayed as TIME_LOCK, with lock_reason as reason. ADD_BONUS_TIME is
        // relayed as BONUS_TIME_ADDED with the same bonus_ms.
        app.sendBroadcast(new Intent(APP + "LIST_MODE_LOCK").putExtra("lock_reason", "Devoirs"));
        app.sendBroadcast(new Intent(APP + "ADD_BONUS_TIME").putExtra("bonus_ms", 900_000L));
        // idle(0) delivers the queued broadcasts without moving the clock.
        idle(0);
        assertEquals("Devoirs", relayed(APP + "TIME_LOCK").getStringExtra("reason"));
        assertEquals(900_000L, relayed(APP + "BONUS_TIME_ADDED").getLongExtra("bonus_ms", 0));

        // The recorded broadcasts are cleared so the earlier TIME_LOCK is not found again. After
        // pause, a new lock request is not relayed.
        controller.pause();
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(APP + "LIST_MODE_LOCK"));
        idle(0);
        assertNull(relayed(APP + "TIME_LOCK"));
    }

    /**
     * Returns the first recorded broadcast with this action, or null when there is none.
     */
    private static Intent relayed(String action) {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) return sent;
        }
        return null;
    }

    @Test
    public void creationZoneFromKioskListsCreationAppsAndBackCloses() {
        // Opened from the kiosk's button, the creation zone is built from the intent the kiosk
        // started and lists Tux Paint and ScratchJr. Its back button finishes it.
        KioskActivity kiosk = kiosk();
        kiosk.findViewById(R.id.btn_creation_zone).performClick();
        Intent opened = started(kiosk, CreationZoneActivity.class);
        CreationZoneActivity zone = Robolectric.buildActivity(CreationZoneActivity.class, opened).setup().get();
        GridView grid = zone.findViewById(R.id.grid_creation);
        assertEquals(2, grid.getCount());
        assertEquals("Tux Paint", label(grid, 0));
        assertEquals("ScratchJr", label(grid, 1));
        zone.findViewById(R.id.btn_back).performClick();
        assertTrue(zone.isFinishing());
    }

    @Test
    public void creationZoneShowsEmptyMessageThenRefreshesOnResume() {
        // Opened without the kiosk's intent, the grid starts empty and shows the empty-state
        // label.
        ActivityController<CreationZoneActivity> controller = Robolectric.buildActivity(CreationZoneActivity.class).setup();
        CreationZoneActivity zone = controller.get();
        GridView grid = zone.findViewById(R.id.grid_creation);
        assertEquals(0, grid.getCount());
        assertEquals("Aucune app de création installée", text(zone, R.id.tv_category_label));

        // Saving a creation-category app and then pausing and resuming makes the grid show it, so
        // the list is reloaded on resume.
        AuthorizedApp krita = new AuthorizedApp("Krita", "u", "org.krita", "creation");
        new AppRegistry(zone).saveApps(new ArrayList<>(Collections.singletonList(krita)));
        controller.pause().resume();
        idle(0);
        assertEquals(1, grid.getCount());
        assertEquals("Krita", label(grid, 0));
    }

    @Test
    public void pairingFromKioskShowsAddressTokenUriAndQrThenSharesAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.10"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        KioskActivity kiosk = kiosk();
        kiosk.findViewById(R.id.btn_pairing).performClick();
        Intent opened = started(kiosk, PairingsActivity.class);
        PairingsActivity pairing = Robolectric.buildActivity(PairingsActivity.class, opened).setup().get();
        assertEquals("Tablet: 192.168.1.10:9120", text(pairing, R.id.tvStatus));
        // The token is read back from piko_pairing after the screen stored it.
        String uri = "piko://pair?ip=192.168.1.10&port=9120&token=" + token();
        assertEquals(uri, text(pairing, R.id.tvQrContent));
        // Decoding the displayed bitmap shows the QR code holds the same URI as the text.
        assertEquals(uri, decodeQr(pairing));

        // Share opens a chooser titled "Partager via" whose text includes a play.google.com link.
        // Done finishes the screen.
        pairing.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(pairing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Partager via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
        pairing.findViewById(R.id.btnDone).performClick();
        assertTrue(pairing.isFinishing());
    }

    @Test
    public void eachPairingStoresANewTokenAndFallsBackWithoutWifi() {
        // Each launch stores a new token: the second URI ends with the token now stored and
        // differs from the first.
        PairingsActivity first = Robolectric.buildActivity(PairingsActivity.class).setup().get();
        PairingsActivity second = Robolectric.buildActivity(PairingsActivity.class).setup().get();
        assertTrue(text(second, R.id.tvQrContent).endsWith("&token=" + token()));
        assertNotEquals(text(first, R.id.tvQrContent), text(second, R.id.tvQrContent));
        // Without a Wi-Fi address set up, the status shows 203.0.113.10.
        assertEquals("Tablet: 203.0.113.10:9120", text(second, R.id.tvStatus));
    }

    private static String token() {
        // Mode 0 is MODE_PRIVATE, the same file the pairing screen writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences("piko_pairing", 0).getString("pair_token", null);
    }

    /**
     * The QR bitmap must be square. Its pixels go to ZXing as a luminance source.
     */
    private static String decodeQr(Activity activity) throws Exception {
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivQrCode)).getDrawable()).getBitmap();
        int w = qr.getWidth();
        assertEquals(w, qr.getHeight());
        int[] pixels = new int[w * w];
        qr.getPixels(pixels, 0, w, 0, 0, w, w);
        RGBLuminanceSource source = new RGBLuminanceSource(w, w, pixels);
        // PURE_BARCODE tells the reader the image holds only the code, without skew or surrounding
        // content.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}

/*
 * Robolectric tests for AppManagementActivity's list of authorized apps. Each test fills
 * AppRegistry before the activity is set up, lays out the RecyclerView to reach its rows, then
 * clicks buttons and dialog fields. The results are checked against toasts, row text, started
 * intents and a fresh read of AppRegistry. ShadowPackageManager settings for installed packages,
 * install permission and resolvable URIs pick which branch a row or button takes.
 */
package com.ali.mykidsshield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.kiosk.AppRegistry;
import app.kiosk.AuthorizedApp;

@RunWith(RobolectricTestRunner.class)
public class AppManagementTest {
    /**
     * Set by launch, so every test calls launch before any helper that reads it.
     */
    private AppManagementActivity activity;

    /**
     * The apps are saved through the controller's activity before setup() runs, so they are
     * already in storage when the activity is created and loads its list.
     */
    private void launch(AuthorizedApp... apps) {
        ActivityController<AppManagementActivity> controller =
                Robolectric.buildActivity(AppManagementActivity.class);
        new AppRegistry(controller.get()).saveApps(new ArrayList<>(Arrays.asList(apps)));
        activity = controller.setup().get();
    }

    /**
     * A RecyclerView creates view holders only after measure and layout. Calling this again after
     * a change lays the list out anew, so the returned row shows the adapter's current data. The
     * lookup gives null for a position that was not laid out.
     */
    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.rvApps);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * All three fields are set on every call, so each call replaces whatever the previous one
     * typed.
     */
    private static void type(Dialog dialog, String name, String pkg, String url) {
        ((TextView) dialog.findViewById(R.id.etAppName)).setText(name);
        ((TextView) dialog.findViewById(R.id.etPackageName)).setText(pkg);
        ((TextView) dialog.findViewById(R.id.etAppUrl)).setText(url);
    }

    private static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /**
     * The package is only registered with the package manager, which is what the activity sees as
     * installed.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        packages().installPackage(info);
    }

    /**
     * Registers an activity of package "store" as the handler of a VIEW intent for exactly this
     * URI. With activity checking on, only registered URIs can be started.
     */
    private static void handle(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Page";
        packages().addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /**
     * Reads through a new AppRegistry, so the asserts check what was saved rather than what the
     * adapter holds.
     */
    private ArrayList<AuthorizedApp> stored() {
        return new AppRegistry(activity).loadApps();
    }

    @Test
    public void parentAddsThenEditsAnAppThroughTheDialog() {
        launch(new AuthorizedApp("GCompris", "https://x/g.apk", "net.gcompris", "education"));
        View first = row(0);
        assertEquals("GCompris", text(first, R.id.tvAppName));
        assertEquals("net.gcompris", text(first, R.id.tvAppPackage));
        assertEquals("https://x/g.apk", text(first, R.id.tvAppUrl));

        activity.findViewById(R.id.btnAddApp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The name is entered with surrounding spaces and stored as "Tux Paint", so it is trimmed.
        // The empty URL makes the row show "No URL".
        type(dialog, " Tux Paint ", "org.tuxpaint", "");
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals("App added", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("Tux Paint", text(row(1), R.id.tvAppName));
        assertEquals("No URL", text(row(1), R.id.tvAppUrl));

        // A long press opens the dialog in edit mode with the package field disabled. Saving
        // replaces the row, so the count stays at 2 both in the adapter and in storage.
        row(1).performLongClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Edit App", ((TextView) edit.findViewById(R.id.tvDialogTitle)).getText().toString());
        assertFalse(edit.findViewById(R.id.etPackageName).isEnabled());
        ((TextView) edit.findViewById(R.id.etAppName)).setText("Tux Paint 2");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("App updated", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isShowing());
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals("Tux Paint 2", text(row(1), R.id.tvAppName));
        assertEquals(2, stored().size());
    }

    @Test
    public void dialogRefusesMissingFieldsReplacesByPackageAndCancels() {
        launch(new AuthorizedApp("Old", "", "org.same", "reading"));
        activity.findViewById(R.id.btnAddApp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A name of only spaces fails first. The next try has a package of one space, which also
        // counts as missing, and the dialog stays open after both failures.
        type(dialog, "  ", "org.x", "");
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals("App name is required", ShadowToast.getTextOfLatestToast());
        type(dialog, "New", " ", "");
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals("Package name is required", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The package matches the stored app, so saving replaces it: storage still holds one app,
        // now named "New".
        type(dialog, "New", "org.same", "u");
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals(1, stored().size());
        assertEquals("New", stored().get(0).name);

        activity.findViewById(R.id.btnAddApp).performClick();
        Dialog other = ShadowDialog.getLatestDialog();
        type(other, "Kept out", "org.out", "");
        // Cancel closes the dialog without saving, so storage keeps a single app.
        other.findViewById(R.id.btnCancel).performClick();
        assertFalse(other.isShowing());
        assertEquals(1, stored().size());
    }

    @Test
    public void deleteDropsAMissingAppAndRemoveUninstallsAnInstalledOne() {
        // The package is installed before launch, so each row's state is fixed when it binds. The
        // installed app shows Remove and hides Install, and the missing one shows Delete and
        // Install.
        install("org.here");
        launch(new AuthorizedApp("Here", "", "org.here", null),
                new AuthorizedApp("Gone", "", "org.gone", null));
        View here = row(0);
        assertEquals("Remove", text(here, R.id.btnRemove));
        assertEquals(View.GONE, here.findViewById(R.id.btnInstall).getVisibility());
        View gone = row(1);
        assertEquals("Delete", text(gone, R.id.btnRemove));
        assertEquals(View.VISIBLE, gone.findViewById(R.id.btnInstall).getVisibility());

        // For an installed app, Remove starts the system uninstall with a package: URI and leaves
        // the registry unchanged.
        here.findViewById(R.id.btnRemove).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.here", uninstall.getDataString());
        assertEquals(2, stored().size());

        // For a missing app, Delete drops it from both the adapter and storage.
        gone.findViewById(R.id.btnRemove).performClick();
        assertEquals("App removed from authorized list", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("org.here", stored().get(0).packageName);
    }

    @Test
    public void installAsksForUnknownSourcesFirstAndToastsTheResult() {
        // With install permission off, the Install button first asks for the unknown-sources
        // setting for this app, using request code 1003.
        packages().setCanRequestPackageInstalls(false);
        launch(new AuthorizedApp("Kolibri", "", "org.kolibri", null));
        row(0).findViewById(R.id.btnInstall).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1003, request.requestCode);
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", request.intent.getAction());
        assertEquals("package:com.ali.mykidsshield", request.intent.getDataString());

        // The result code and the package manager's permission flag are set to agree each time, so
        // the expected toast follows whichever of the two the activity reads.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Install permission denied", ShadowToast.getTextOfLatestToast());
        packages().setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("Install permission granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installOpensTheMarketOrElseTheWebStorePage() {
        packages().setCanRequestPackageInstalls(true);
        // With activity checking on, starting an intent that nothing resolves fails, so only the
        // registered URIs below can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the web page resolves at first, so the click falls back to the https store link.
        handle("https://play.google.com/store/apps/details?id=org.kolibri");
        launch(new AuthorizedApp("Kolibri", "", "org.kolibri", null));
        View install = row(0).findViewById(R.id.btnInstall);
        install.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=org.kolibri",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Once the market URI also resolves, the same button opens it instead of the web page.
        handle("market://details?id=org.kolibri");
        install.performClick();
        assertEquals("market://details?id=org.kolibri",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

/*
 * Covers child profiles as seen from the parent dashboard and the kiosk. Profiles are written
 * straight through ProfileStore from compact specs, and the app registry is seeded before each
 * test so app names and chips resolve. Changes made on the dashboard are checked both in the store
 * and through the PROFILE_CHANGED broadcast. The kiosk is checked by sending that broadcast and
 * reading its app grid and footer. RecyclerView layout, dialogs and broadcasts all post work to
 * the main looper, so most helpers idle it before reading views.
 */
package com.ali.mykidsshield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import app.kiosk.ProfileStore;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.kiosk.AppRegistry;
import model.ProfileEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    /**
     * Action of the profile-change broadcast. The tests expect the dashboard to send it, and send
     * it themselves to make the kiosk reload.
     */
    private static final String CHANGED = "com.example.mykidsshield.PROFILE_CHANGED";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same application context as the screens, so profiles saved here are the ones the
     * screens load.
     */
    private final ProfileStore store = new ProfileStore(app);

    /**
     * Seeds the default apps into AppRegistryPrefs before each test; the chip labels and the
     * unfiltered kiosk grid depend on them.
     */
    @Before
    public void seedApps() {
        AppRegistry registry = new AppRegistry();
        registry.prefs = app.getSharedPreferences("AppRegistryPrefs", 0);
        registry.seedDefaultApps();
    }

    /**
     * A spec is name, on or off, then packages, separated by colons. For example,
     * "Tom:off:org.learningequality.kolibri" gives id and name Tom, inactive, with one allowed
     * package. A spec with only two fields yields an empty package list.
     */
    private void save(String... specs) {
        List<ProfileEntry> list = new ArrayList<>();
        for (String spec : specs) {
            String[] f = spec.split(":");
            ProfileEntry p = new ProfileEntry();
            p.id = f[0];
            p.name = f[0];
            p.avatar = "\uD83D\uDC31";
            p.active = f[1].equals("on");
            p.allowedPackages = new ArrayList<>(Arrays.asList(f).subList(2, f.length));
            list.add(p);
        }
        store.saveProfiles(list);
    }

    /**
     * Runs everything queued on the main looper, such as RecyclerView layout, dialog display and
     * broadcast delivery.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scrolls and lays out first, because findViewHolderForAdapterPosition returns null for a row
     * that is not bound.
     */
    private static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(AlertDialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /**
     * Idles first so a dialog opened by the last click is actually shown and registered as the
     * latest one.
     */
    private static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Simulates tapping a row of the dialog's item list. In a profile's long-press menu, 0 opens
     * edit and 1 opens delete.
     */
    private static void choose(AlertDialog dialog, int position) {
        dialog.getListView().performItemClick(null, position, position);
    }

    /**
     * Idles after the click so the dismissal and any resulting list refresh or broadcast are
     * processed before the next assertion.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static ParentModeActivity dashboard() {
        return Robolectric.buildActivity(ParentModeActivity.class).setup().get();
    }

    /**
     * A profile row counts as active when its check mark is visible.
     */
    private static boolean checked(ParentModeActivity activity, int position) {
        return item(activity.profilesView, position).findViewById(R.id.ivCheck).getVisibility() == View.VISIBLE;
    }

    /**
     * Collects the name label of each child view the grid currently has, so only laid-out items
     * are listed.
     */
    private static List<String> grid(KioskActivity kiosk) {
        idle();
        GridView grid = kiosk.findViewById(R.id.grid_apps);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(text(grid.getChildAt(i), R.id.tv_app_name));
        }
        return names;
    }

    @Test
    public void dashboardListsProfilesAndActivatesOneOnTap() {
        // Lea is active with two packages and Tom inactive with one, which gives the "2 apps" and
        // "1 apps" counts below.
        save("Lea:on:net.gcompris.gcompris:org.tuxpaint.tuxpaint", "Tom:off:org.learningequality.kolibri");
        ParentModeActivity activity = dashboard();
        View lea = item(activity.profilesView, 0);
        assertEquals("Lea", text(lea, R.id.tvProfileName));
        // The summary line shows the avatar string, and on the active row it uses the on-primary
        // color.
        assertEquals("\uD83D\uDC31", text(lea, R.id.tvProfileSummary));
        assertEquals("2 apps", text(lea, R.id.tvAppCount));
        assertTrue(checked(activity, 0));
        assertEquals(activity.getColor(R.color.colorOnPrimary),
                ((TextView) lea.findViewById(R.id.tvProfileSummary)).getCurrentTextColor());
        assertEquals("1 apps", text(item(activity.profilesView, 1), R.id.tvAppCount));
        assertFalse(checked(activity, 1));

        // Tapping the already active profile shows no toast. Tapping Tom activates him and moves
        // the check mark from row 0 to row 1, so only one profile stays active.
        item(activity.profilesView, 0).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        item(activity.profilesView, 1).performClick();
        assertEquals("Profile Tom activated", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(activity, 0));
        assertTrue(checked(activity, 1));

        activity.findViewById(R.id.btnManageApps).performClick();
        assertEquals(AppManagementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnChangePin).performClick();
        Intent pin = shadowOf(activity).getNextStartedActivity();
        assertTrue(pin.getBooleanExtra("change_pin", false));
        // Parent mode reports the PIN change on an OK result for the intent it started with
        // change_pin set.
        shadowOf(activity).receiveResult(pin, ParentModeActivity.RESULT_OK, null);
        assertEquals("PIN changed successfully", ShadowToast.getTextOfLatestToast());
        // Back is ignored on the dashboard; leaving goes through the exit button, which returns to
        // the kiosk and finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnExitParentMode).performClick();
        assertEquals(KioskActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileDialogAddsThenEditsAProfile() {
        save("Lea:on:net.gcompris.gcompris");
        ParentModeActivity activity = dashboard();
        activity.findViewById(R.id.fabAddProfile).performClick();
        AlertDialog add = dialog();
        assertEquals("Add profile", text(add, R.id.alertTitle));
        TextView name = add.findViewById(R.id.etProfileName);
        // A blank name is refused with an error on its field, while the dialog stays open and
        // nothing is stored.
        name.setText("  ");
        click(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Name is required", ((TextInputLayout) add.findViewById(R.id.tilProfileName)).getError());
        assertTrue(add.isShowing());
        assertEquals(1, store.loadProfiles().size());

        name.setText("Tom");
        // Picks avatar 3 and app rows 1 and 4, then toggles the active switch. The saved profile
        // shows these become the expected avatar string and Kolibri plus Tux Paint, and that the
        // new profile becomes the active one.
        item(add.findViewById(R.id.rvAvatars), 3).performClick();
        RecyclerView apps = add.findViewById(R.id.rvAllowedApps);
        assertEquals("Kolibri", text(item(apps, 1), R.id.chipApp));
        item(apps, 1).performClick();
        item(apps, 4).performClick();
        add.findViewById(R.id.switchActive).performClick();
        click(add, AlertDialog.BUTTON_POSITIVE);
        assertFalse(add.isShowing());
        // Saving sends the change broadcast, which is the first one recorded in this test.
        assertEquals(CHANGED, shadowOf(app).getBroadcastIntents().get(0).getAction());
        ProfileEntry tom = store.getActiveProfile();
        assertEquals("Tom", tom.name);
        assertEquals("\uD83D\uDC68", tom.avatar);
        assertEquals(Arrays.asList("org.learningequality.kolibri", "org.tuxpaint.tuxpaint"), tom.allowedPackages);
        assertEquals("Tom", text(item(activity.profilesView, 1), R.id.tvProfileName));
        assertFalse(checked(activity, 0));
        assertTrue(checked(activity, 1));

        // A long-press opens a menu. Item 0 opens the same dialog prefilled from Tom, with chips
        // checked for his packages.
        item(activity.profilesView, 1).performLongClick();
        choose(dialog(), 0);
        AlertDialog edit = dialog();
        assertEquals("Edit profile", text(edit, R.id.alertTitle));
        assertEquals("Tom", text(edit, R.id.etProfileName));
        RecyclerView chips = edit.findViewById(R.id.rvAllowedApps);
        assertTrue(((Chip) item(chips, 1)).isChecked());
        assertFalse(((Chip) item(chips, 2)).isChecked());
        name = edit.findViewById(R.id.etProfileName);
        name.setText("Tommy");
        // Tapping the Kolibri chip again unchecks it. The edit keeps Tom's id, position and active
        // flag and leaves only Tux Paint.
        item(chips, 1).performClick();
        click(edit, AlertDialog.BUTTON_POSITIVE);
        List<ProfileEntry> all = store.loadProfiles();
        assertEquals(2, all.size());
        assertEquals(tom.id, all.get(1).id);
        assertEquals("Tommy", all.get(1).name);
        assertEquals(Arrays.asList("org.tuxpaint.tuxpaint"), all.get(1).allowedPackages);
        assertTrue(all.get(1).active);
        assertEquals("1 apps", text(item(activity.profilesView, 1), R.id.tvAppCount));

        // Cancel discards the new name Zoe and stores nothing.
        activity.findViewById(R.id.fabAddProfile).performClick();
        add = dialog();
        ((TextView) add.findViewById(R.id.etProfileName)).setText("Zoe");
        click(add, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(add.isShowing());
        assertEquals(2, store.loadProfiles().size());
    }

    /**
     * Long-presses a row, picks delete from the menu and answers the confirmation with the given
     * button.
     */
    private static void delete(ParentModeActivity activity, int position, int button) {
        item(activity.profilesView, position).performLongClick();
        choose(dialog(), 1);
        AlertDialog confirm = dialog();
        assertEquals("Delete this profile?", text(confirm, android.R.id.message));
        click(confirm, button);
    }

    @Test
    public void deleteConfirmsRemovesAndKeepsAnActiveProfile() {
        // Ana and Tom are inactive and Lea active. Cancelling keeps all three, and deleting the
        // inactive Ana leaves Lea active.
        save("Ana:off", "Tom:off", "Lea:on");
        ParentModeActivity activity = dashboard();
        delete(activity, 0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, store.loadProfiles().size());

        delete(activity, 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Profile Ana deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Lea", store.getActiveProfile().name);
        assertEquals(CHANGED, shadowOf(app).getBroadcastIntents().get(0).getAction());

        // Deleting the active Lea at row 1 hands the active flag to the remaining Tom, who moves
        // to row 0 with the check mark.
        delete(activity, 1, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Tom", store.getActiveProfile().name);
        assertEquals("Tom", text(item(activity.profilesView, 0), R.id.tvProfileName));
        assertTrue(checked(activity, 0));

        // Deleting the last profile leaves an empty store and an empty list.
        delete(activity, 0, AlertDialog.BUTTON_POSITIVE);
        assertTrue(store.loadProfiles().isEmpty());
        assertEquals(0, activity.profilesView.getAdapter().getItemCount());
    }

    @Test
    public void kioskAndDashboardFollowTheActiveProfile() {
        // With no stored profile the kiosk shows six apps and its generic footer text.
        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class).setup().get();
        TextView footer = kiosk.findViewById(R.id.footer);
        assertEquals(6, grid(kiosk).size());
        assertEquals("Espace du jour", footer.getText().toString());
        ParentModeActivity activity = dashboard();

        // After saving and broadcasting, the kiosk narrows the grid to the active profile's
        // packages and names that profile in the footer.
        save("Lea:on:net.gcompris.gcompris:org.tuxpaint.tuxpaint", "Tom:off:org.learningequality.kolibri");
        app.sendBroadcast(new Intent(CHANGED));
        assertEquals(Arrays.asList("GCompris", "Tux Paint"), grid(kiosk));
        assertEquals("Espace de Lea", footer.getText().toString());
        assertEquals("Tom", text(item(activity.profilesView, 1), R.id.tvProfileName));
        // Activating Tom on the dashboard updates the kiosk without a manual broadcast, showing
        // that the dashboard's own broadcast reaches it.
        item(activity.profilesView, 1).performClick();
        assertEquals(Arrays.asList("Kolibri"), grid(kiosk));
        assertEquals("Espace de Tom", footer.getText().toString());
    }
}

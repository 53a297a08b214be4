/*
 * Exercises the parent PIN flow: the gate that routes to setup or entry depending on pin_set,
 * setup with a confirmation step, entry with a failure counter and lockout, and recovery through a
 * question. All screens share the ParentAuthPrefs file, which the tests seed directly and read
 * back. Stored PINs are compared with a SHA-256 hex digest computed here. Results pass between
 * screens by feeding one screen's result code into another's shadow.
 */
package com.ali.mykidsshield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParentAccessTest {
    /**
     * Returns the same ParentAuthPrefs file the screens use, so seeding it here changes what the
     * next opened activity reads.
     */
    private static SharedPreferences auth() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ParentAuthPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Lowercase hex of SHA-256 over the UTF-8 bytes, always 64 characters. For "1234" the tests
     * expect this exact string to be stored as parent_pin.
     */
    private static String sha256(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    private static String text(Activity a, int view) {
        return ((TextView) a.findViewById(view)).getText().toString();
    }

    /**
     * Runs the activity through create, start and resume with the given intent, so extras such as
     * from_kiosk or change_pin are already there when onCreate reads them.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static PinEntryActivity openEntry() {
        return open(PinEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), PinEntryActivity.class));
    }

    /**
     * Sets the text before the click so the submit handler reads the new PIN; save below does the
     * same with the save button.
     */
    private static void enter(Activity a, String pin) {
        type(a, R.id.etPin, pin);
        a.findViewById(R.id.btnSubmit).performClick();
    }

    private static void save(Activity a, String pin) {
        type(a, R.id.etPin, pin);
        a.findViewById(R.id.btnSave).performClick();
    }

    /**
     * Opens the gate with from_kiosk set; the tests expect that extra to be passed on to whichever
     * PIN screen the gate starts.
     */
    private static ParentAuthActivity gate() {
        return open(ParentAuthActivity.class, new Intent(RuntimeEnvironment.getApplication(), ParentAuthActivity.class)
                .putExtra("from_kiosk", true));
    }

    @Test
    public void gateWithoutPinGoesToSetupAndOpensParentModeOnOk() {
        ParentAuthActivity gate = gate();
        // Opening the gate also leaves the app registry seeded, checked here through one default
        // package inside the stored JSON.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("AppRegistryPrefs", Context.MODE_PRIVATE)
                .getString("authorized_apps_json", "").contains("net.gcompris.gcompris"));
        IntentForResult setup = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(PinSetupActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertTrue(setup.intent.getBooleanExtra("from_kiosk", false));
        // Back is swallowed while the gate waits for the setup result, so the gate does not start
        // finishing.
        gate.onBackPressed();
        assertFalse(gate.isFinishing());

        // Delivering RESULT_OK for the setup request makes the gate start parent mode and finish.
        shadowOf(gate).receiveResult(setup.intent, Activity.RESULT_OK, null);
        assertEquals(ParentModeActivity.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void gateWithPinGoesToEntryAndJustClosesWhenNotOk() {
        auth().edit().putBoolean("pin_set", true).commit();
        ParentAuthActivity gate = gate();
        IntentForResult entry = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(PinEntryActivity.class.getName(), entry.intent.getComponent().getClassName());
        assertTrue(entry.intent.getBooleanExtra("from_kiosk", false));
        shadowOf(gate).getNextStartedActivity(); // the entry intent is also on the started list

        // A cancelled result starts nothing further. The null check proves this only because the
        // entry intent was drained from the started list just above.
        shadowOf(gate).receiveResult(entry.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void pinSetupAsksForConfirmationAndStoresTheHash() throws Exception {
        PinSetupActivity setup = Robolectric.buildActivity(PinSetupActivity.class).setup().get();
        // The confirmation field starts hidden. The first save with a valid PIN switches the
        // screen into its confirm step, changing the title and revealing the field.
        assertEquals(View.GONE, setup.findViewById(R.id.etConfirmPin).getVisibility());
        save(setup, "1234");
        assertEquals("Confirm PIN", text(setup, R.id.tvTitle));
        assertEquals(View.VISIBLE, setup.findViewById(R.id.etConfirmPin).getVisibility());
        type(setup, R.id.etConfirmPin, "1234");
        setup.findViewById(R.id.btnSave).performClick();
        // The hash, not the typed PIN, is stored, and only after a matching confirmation; pin_set
        // becomes true and the result is OK.
        assertEquals(sha256("1234"), auth().getString("parent_pin", null));
        assertTrue(auth().getBoolean("pin_set", false));
        assertEquals("PIN set successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void pinSetupRefusesShortAndMismatchedPins() {
        PinSetupActivity setup = Robolectric.buildActivity(PinSetupActivity.class).setup().get();
        // A 3-digit PIN is refused before the confirm step, so the confirmation field stays
        // hidden.
        save(setup, "123");
        assertEquals("PIN must be at least 4 digits", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, setup.findViewById(R.id.etConfirmPin).getVisibility());

        // After 1234 reaches the confirm step, both fields are set to 9999. The reported mismatch
        // therefore shows the confirm step compares against the 1234 kept from the first save.
        // Both fields are then cleared, nothing is stored and the screen stays open.
        save(setup, "1234");
        type(setup, R.id.etConfirmPin, "9999");
        save(setup, "9999");
        assertEquals("PINs do not match. Try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(setup, R.id.etPin));
        assertEquals("", text(setup, R.id.etConfirmPin));
        assertFalse(auth().contains("parent_pin"));
        assertFalse(setup.isFinishing());
    }

    @Test
    public void changePinFromParentModeConfirmsTheNewPin() throws Exception {
        ParentModeActivity parent = Robolectric.buildActivity(ParentModeActivity.class).setup().get();
        // Change PIN is started for a result with request code 1005. The setup screen is opened
        // from that same intent, so it sees the change extra and shows the change titles.
        parent.findViewById(R.id.btnChangePin).performClick();
        IntentForResult change = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(1005, change.requestCode);

        PinSetupActivity setup = open(PinSetupActivity.class, change.intent);
        assertEquals("Change PIN", text(setup, R.id.tvTitle));
        save(setup, "4321");
        assertEquals("Confirm New PIN", text(setup, R.id.tvTitle));
        save(setup, "4321");
        assertEquals("PIN updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(sha256("4321"), auth().getString("parent_pin", null));

        // Hands the setup screen's own result code back to parent mode under the same intent;
        // parent mode then confirms with its own toast.
        shadowOf(parent).receiveResult(change.intent, shadowOf(setup).getResultCode(), null);
        assertEquals("PIN changed successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinEntryAcceptsTheStoredPinAndClearsFailures() throws Exception {
        // Seeding two earlier failures shows the counter is read from storage when the screen
        // opens. A correct entry removes the key entirely rather than writing zero.
        auth().edit().putString("parent_pin", sha256("1234")).putInt("failed_attempts", 2).commit();
        PinEntryActivity entry = openEntry();
        assertEquals("Échecs: 2/5", text(entry, R.id.tvAttempts));
        enter(entry, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        assertTrue(entry.isFinishing());
        assertFalse(auth().contains("failed_attempts"));
    }

    @Test
    public void fiveWrongPinsLockInputAcrossReopeningUntilTheCountdownEnds() throws Exception {
        auth().edit().putString("parent_pin", sha256("1234")).commit();
        PinEntryActivity entry = openEntry();
        // Each wrong PIN increments failed_attempts in storage and shows the count out of 5
        // without closing the screen.
        enter(entry, "0000");
        assertEquals("Échecs: 1/5", text(entry, R.id.tvAttempts));
        assertEquals(View.VISIBLE, entry.findViewById(R.id.tvAttempts).getVisibility());
        assertEquals(1, auth().getInt("failed_attempts", 0));
        assertFalse(entry.isFinishing());
        // Three more wrong PINs bring the count to 4 with submit still enabled; the fifth wrong
        // entry triggers the lockout.
        for (int i = 0; i < 3; i++) enter(entry, "0000");
        assertTrue(entry.findViewById(R.id.btnSubmit).isEnabled());
        enter(entry, "0000");

        // Both the screen that hit the limit and a freshly opened one must show the lock, so the
        // lock comes from stored state. The countdown pattern accepts 20 to 30 seconds to allow
        // for time that passes during the test.
        for (PinEntryActivity screen : new PinEntryActivity[] {entry, openEntry()}) {
            assertFalse(screen.findViewById(R.id.btnSubmit).isEnabled());
            assertFalse(screen.findViewById(R.id.etPin).isEnabled());
            assertTrue(text(screen, R.id.tvAttempts).matches("Trop de tentatives\\. Réessayez dans (2\\d|30) secondes"));
        }
        // Moving lockout_time to just before now makes the next open treat the lock as over. The
        // counter still reads 5/5, so expiry lifts the lock without resetting the failures, and
        // the right PIN then succeeds.
        auth().edit().putLong("lockout_time", System.currentTimeMillis() - 1).commit();
        PinEntryActivity later = openEntry();
        assertTrue(later.findViewById(R.id.btnSubmit).isEnabled());
        assertEquals("Échecs: 5/5", text(later, R.id.tvAttempts));
        enter(later, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(later).getResultCode());
    }

    @Test
    public void forgottenPinIsResetByTheRecoveryAnswer() throws Exception {
        auth().edit().putString("parent_pin", sha256("1111")).putString("recovery_question", "Pet?")
                .putString("recovery_answer_hash", sha256("rex")).commit();
        PinEntryActivity entry = openEntry();
        // Forgot PIN uses a plain start, not one for a result. The recovery screen is opened from
        // that intent and shows the stored question.
        entry.findViewById(R.id.btnForgotPin).performClick();
        RecoveryQuestionActivity recovery = open(RecoveryQuestionActivity.class, shadowOf(entry).getNextStartedActivity());
        assertEquals("Pet?", text(recovery, R.id.tvQuestion));
        type(recovery, R.id.etAnswer, "rex");
        type(recovery, R.id.etNewPin, "5678");
        // A correct answer with a 4-digit PIN replaces the stored hash, so the still-open entry
        // screen accepts 5678 afterward.
        recovery.findViewById(R.id.btnConfirm).performClick();
        assertEquals("PIN reset successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(recovery.isFinishing());

        enter(entry, "5678");
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
    }

    @Test
    public void recoveryRefusesEmptyFieldsShortPinAndWrongAnswer() throws Exception {
        auth().edit().putString("parent_pin", sha256("1111")).putString("recovery_answer_hash", sha256("rex")).commit();
        RecoveryQuestionActivity recovery = Robolectric.buildActivity(RecoveryQuestionActivity.class).setup().get();
        // Each row holds the answer, the new PIN and the toast expected after confirm. All four
        // rows are refused, so the original hash stays and the screen remains open.
        String[][] cases = {{"", "5678", "Please fill all fields"}, {"rex", "", "Please fill all fields"},
                {"rex", "567", "PIN must be at least 4 digits"}, {"cat", "5678", "Incorrect answer"}};
        for (String[] c : cases) {
            type(recovery, R.id.etAnswer, c[0]);
            type(recovery, R.id.etNewPin, c[1]);
            recovery.findViewById(R.id.btnConfirm).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(sha256("1111"), auth().getString("parent_pin", null));
        assertFalse(recovery.isFinishing());
    }
}

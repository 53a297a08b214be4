/*
 * Drives the mode-choice screen under Robolectric along two paths. On a first launch, tapping the
 * child button stores "child" under selected_mode in PikoModePrefs, opens the kiosk and finishes
 * the screen. On later launches the stored mode alone routes the screen: "child" goes to the kiosk
 * and "parent" to the parent gate. Each test reads the launched intent from the Robolectric shadow
 * rather than from a real activity stack.
 */
package com.ali.mykidsshield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModeChoiceTest {
    /**
     * Takes the oldest started intent not yet consumed from the shadow, so successive calls see
     * launches in order.
     */
    private static Intent next(ModeChoiceActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchStoresTheChosenMode() {
        ModeChoiceActivity activity = Robolectric.buildActivity(ModeChoiceActivity.class).setup().get();
        activity.findViewById(R.id.btn_child_mode).performClick();
        assertEquals("child", activity.getSharedPreferences("PikoModePrefs", Context.MODE_PRIVATE)
                .getString("selected_mode", null));
        assertEquals(KioskActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchesFollowTheStoredMode() {
        // commit() writes synchronously, so the mode is already stored when setup() runs onCreate
        // on the next line. The same app-wide file is then overwritten for the parent case.
        RuntimeEnvironment.getApplication().getSharedPreferences("PikoModePrefs", Context.MODE_PRIVATE)
                .edit().putString("selected_mode", "child").commit();
        ModeChoiceActivity child = Robolectric.buildActivity(ModeChoiceActivity.class).setup().get();
        assertEquals(KioskActivity.class.getName(), next(child).getComponent().getClassName());

        RuntimeEnvironment.getApplication().getSharedPreferences("PikoModePrefs", Context.MODE_PRIVATE)
                .edit().putString("selected_mode", "parent").commit();
        ModeChoiceActivity parent = Robolectric.buildActivity(ModeChoiceActivity.class).setup().get();
        assertEquals(ParentAuthActivity.class.getName(), next(parent).getComponent().getClassName());
    }
}

/*
 * Drives RateManager's prompt rules through its SharedPreferences file and the dialog it shows.
 * Each test counts launches with countLaunch and moves stored timestamps back rather than changing
 * the clock, then checks showIfNeeded or shouldPrompt. The dialog's buttons are clicked through
 * the Robolectric shadow for no, later and rate. The tests show that each of these changes what
 * shouldPrompt answers afterwards.
 */
package com.evrevia.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The prompt's defaults: 10 launches, 10 days since install, 1 day since "later".
 */
@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000. Because the first factor is a long,
     * days * DAY in movePrefBack is computed in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Activity activity;
    private RateManager manager;

    @Before
    public void setUp() throws Exception {
        // a new process: the singleton is built again
        Field instance = RateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes getInstance below build a manager against this
        // test's activity and preferences, not one left from an earlier test.
        instance.set(null, null);
        // the dashboard's theme, which the dialog takes its colours from
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set on the activity before setup() creates it.
        controller.get().setTheme(R.style.EvreVia_Base_Theme_Dark);
        activity = controller.setup().get();
        manager = RateManager.getInstance(activity);
    }

    private void launch(int times) {
        for (int i = 0; i < times; i++) {
            manager.countLaunch();
        }
    }

    /**
     * Subtracts whole days from a stored timestamp; with 11, install_date reads as eleven days
     * earlier than before. A missing key reads as 0. commit writes synchronously, so the manager
     * sees the change at once.
     */
    private static void movePrefBack(String key, int days) {
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.evrevia.rating", Context.MODE_PRIVATE);
        prefs.edit().putLong(key, prefs.getLong(key, 0) - days * DAY).commit();
    }

    private MaterialDialog shownDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void waitsForTenLaunches() {
        launch(9);
        // With nine launches and an install date eleven days back, only the launch count holds the
        // prompt back, and the tenth launch releases it.
        movePrefBack("install_date", 11);
        assertFalse(RateManager.showIfNeeded(activity));
        launch(1);
        assertTrue(RateManager.showIfNeeded(activity));
        assertTrue(shownDialog().isShowing());
    }

    @Test
    public void waitsForTenDaysSinceInstall() {
        launch(10);
        // There are enough launches, but the install date is still now, so no dialog is created at
        // all.
        assertFalse(RateManager.showIfNeeded(activity));
        assertNull(ShadowDialog.getLatestDialog());
        // Nine days back is still short of ten, and one more day reaches ten, which is enough. The
        // boundary therefore lies at exactly ten days.
        movePrefBack("install_date", 9);
        assertFalse(manager.shouldPrompt());
        movePrefBack("install_date", 1);
        assertTrue(manager.shouldPrompt());
    }

    @Test
    public void noEndsThePromptForGood() {
        launch(10);
        movePrefBack("install_date", 30);
        assertTrue(RateManager.showIfNeeded(activity));
        // NEGATIVE is the no button. Fifty more launches after it still do not bring the prompt
        // back.
        shownDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        launch(50);
        assertFalse(manager.shouldPrompt());
    }

    @Test
    public void laterWaitsOneDay() {
        launch(10);
        movePrefBack("install_date", 30);
        assertTrue(RateManager.showIfNeeded(activity));
        // NEUTRAL is later. The prompt is not due right after it, and moving remind_date back one
        // day makes it due again.
        shownDialog().getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(manager.shouldPrompt());
        movePrefBack("remind_date", 1);
        assertTrue(manager.shouldPrompt());
    }

    @Test
    public void rateOpensTheStorePageAndEndsThePrompt() {
        launch(10);
        movePrefBack("install_date", 30);
        assertTrue(RateManager.showIfNeeded(activity));
        // POSITIVE is rate. It starts a VIEW intent on this package's store page, and after it
        // shouldPrompt answers false.
        shownDialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), started.getDataString());
        assertFalse(manager.shouldPrompt());
    }
}

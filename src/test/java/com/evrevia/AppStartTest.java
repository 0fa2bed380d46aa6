/*
 * Drives a cold start under Robolectric. The manifest's launcher intent builds the splash screen,
 * and a click on the permission button is answered with every requested permission granted. The
 * activity the splash screen then starts is built by hand and must not be finishing. snap renders
 * an activity's decor view to a PNG only when a screens folder is given.
 */
package com.evrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evrevia.activity.DashboardActivity;
import com.evrevia.activity.SplashScreenActivity;
import com.evrevia.util.CameraStoragePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program as the device would: MainApplication from the manifest, the launcher
 * activity, the permissions granted as a user grants them, then the dashboard. With the system
 * property "start.screens" set to a folder, a PNG of each screen reached is written there; with
 * "start.services" set to true, the services' replacement runs and the user "tester" signs in
 * before the launcher starts (the README's start commands).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * With start.services true, SignedIn.as runs first, so the splash screen is built after the
     * user has already signed in.
     */
    @Test
    public void launcherReachesDashboard() throws Exception {
        // the start with the services' replacement (README): it runs and its user signs in first
        if (Boolean.getBoolean("start.services")) SignedIn.as("tester");
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        snap(splash, "1-splash");

        // the user taps "request permissions" and allows each one
        splash.findViewById(R.id.btn_req_permissions).performClick();
        // The permissions the splash screen asked for are granted in the shadow application first.
        // They are then reported back through onRequestPermissionsResult, using the last request's
        // code and one PERMISSION_GRANTED per permission, as the system would after a user allows
        // them all.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, results);
        assertTrue(CameraStoragePermissions.allGranted());

        // The granted-permissions callback must have started the dashboard; Robolectric only
        // records that intent, so the activity is built from it by hand.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        // Lets the work the dashboard posted during setup run before the screenshot and the
        // finishing check.
        ShadowLooper.idleMainLooper();
        snap(dashboard, "2-dashboard");
        assertTrue(!dashboard.isFinishing());
    }

    private static void snap(Activity activity, String name) throws Exception {
        String dir = System.getProperty("start.screens");
        if (dir == null) return;
        // Runs pending main-looper tasks before drawing, so the picture shows the screen after
        // they have run.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // A view that was never laid out reports 0 by 0, and createBitmap refuses zero sizes, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

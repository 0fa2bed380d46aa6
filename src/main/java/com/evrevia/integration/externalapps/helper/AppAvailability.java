/*
 * Static checks against the app context's PackageManager; an unknown package shows up as
 * NameNotFoundException and is reported as false.
 */
package com.evrevia.integration.externalapps.helper;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.evrevia.MainApplication;

/**
 * Tells whether an outside app is installed, by package name or by an intent action it handles.
 */
public final class AppAvailability {

    private AppAvailability() {
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            MainApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isIntentActionSupported(String action) {
        // Asks only for activities in the default category, the ones an implicit startActivity
        // with this action could reach; none means unsupported.
        return !MainApplication.getAppContext().getPackageManager()
                .queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}

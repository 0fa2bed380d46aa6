package com.evrevia.util;

import android.app.Activity;

import com.a.a.a.b;

/**
 * Prints one table row per permission name using the stored Activity.
 */
final class PermissionRowPrinter implements b {
    private final Activity activity;

    PermissionRowPrinter(Activity activity) {
        this.activity = activity;
    }

    @Override
	public void a(Object arg0) {
        CameraStoragePermissions.printPermissionRow(activity, (String)arg0);
    }
}

package com.evrevia.util;

import android.app.Activity;

import com.annimon.stream.function.Consumer;

/**
 * Prints one table row per permission name using the stored Activity.
 */
final class PermissionRowPrinter implements Consumer {
    private final Activity activity;

    PermissionRowPrinter(Activity activity) {
        this.activity = activity;
    }

    @Override
	public void accept(Object arg0) {
        CameraStoragePermissions.printPermissionRow(activity, (String)arg0);
    }
}

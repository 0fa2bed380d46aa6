package com.evrevia.util;

import android.app.Activity;

import com.a.a.a.c;

/**
 * Holds the Activity that the rationale check for each permission needs.
 */
final class RationaleMapper implements c {
    private final Activity activity;

    RationaleMapper(Activity activity) {
        this.activity = activity;
    }

    @Override
	public Object a(Object arg0) {
        return CameraStoragePermissions.shouldShowRationaleBoxed(activity, (String)arg0);
    }
}

package com.evrevia.util;

import android.app.Activity;

import com.annimon.stream.function.Function;

/**
 * Holds the Activity that the rationale check for each permission needs.
 */
final class RationaleMapper implements Function {
    private final Activity activity;

    RationaleMapper(Activity activity) {
        this.activity = activity;
    }

    @Override
	public Object apply(Object arg0) {
        return CameraStoragePermissions.shouldShowRationaleBoxed(activity, (String)arg0);
    }
}

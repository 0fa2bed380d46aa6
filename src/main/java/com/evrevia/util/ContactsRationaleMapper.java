package com.evrevia.util;

import android.app.Activity;

import com.a.a.a.c;

/**
 * Holds the Activity that shouldShowRequestPermissionRationale needs for each permission name.
 */
final class ContactsRationaleMapper implements c {
    private final Activity activity;

    ContactsRationaleMapper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object a(Object arg0) {
        return ContactsPermissions.shouldShowRationaleBoxed(activity, (String)arg0);
    }
}

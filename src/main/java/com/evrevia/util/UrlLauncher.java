package com.evrevia.util;

import android.app.Activity;

import com.a.a.a.b;

final class UrlLauncher implements b {

    private final Activity activity;

    UrlLauncher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object o) {
        // Casts the argument to String. The activity is the one given at construction.
        ContactsPermissions.printPermissionRow(activity, (String) o);
    }

}

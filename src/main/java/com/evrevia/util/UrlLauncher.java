/*
 * Consumer that casts each value to String and passes it, with the Activity given at construction,
 * to ContactsPermissions.printPermissionRow.
 */
package com.evrevia.util;

import android.app.Activity;

import com.annimon.stream.function.Consumer;

final class UrlLauncher implements Consumer {

    private final Activity activity;

    UrlLauncher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        ContactsPermissions.printPermissionRow(activity, (String) o);
    }

}

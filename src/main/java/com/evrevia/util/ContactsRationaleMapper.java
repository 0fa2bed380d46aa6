/*
 * Stream mapper that holds an Activity and turns each permission name into the Boolean from
 * ContactsPermissions.shouldShowRationaleBoxed; isRationaleRequired builds a new one per call.
 */
package com.evrevia.util;

import android.app.Activity;

import com.annimon.stream.function.Function;

final class ContactsRationaleMapper implements Function {
    private final Activity activity;

    ContactsRationaleMapper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object apply(Object arg0) {
        return ContactsPermissions.shouldShowRationaleBoxed(activity, (String)arg0);
    }
}

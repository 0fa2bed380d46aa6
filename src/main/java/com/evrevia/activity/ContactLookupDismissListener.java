/*
 * Routes a dialog dismissal to the activity's openAppSettings, passing the dismissed dialog; it
 * keeps no state besides the activity reference.
 */
package com.evrevia.activity;

import android.content.DialogInterface;

final class ContactLookupDismissListener implements DialogInterface.OnDismissListener {
    private final ContactLookupActivity activity;

    ContactLookupDismissListener(ContactLookupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.openAppSettings(dialog);
    }
}

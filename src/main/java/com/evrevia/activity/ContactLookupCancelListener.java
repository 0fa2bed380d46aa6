/*
 * Forwards a dialog cancel event, with the cancelled dialog, to the owning activity's
 * onDialogDismissed, so the activity handles cancellation in one method.
 */
package com.evrevia.activity;

import android.content.DialogInterface;

final class ContactLookupCancelListener implements DialogInterface.OnCancelListener {
    private final ContactLookupActivity activity;

    ContactLookupCancelListener(ContactLookupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onDialogDismissed(dialog);
    }
}

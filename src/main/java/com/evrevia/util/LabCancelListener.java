/*
 * Shared cancel listener for the lab submit progress dialog; it clears SubscriptionHelper through
 * IntentHelper.onLabDialogCancelled.
 */
package com.evrevia.util;

import android.content.DialogInterface;

final class LabCancelListener implements DialogInterface.OnCancelListener {

    static final DialogInterface.OnCancelListener cancelListener = new LabCancelListener();

    private LabCancelListener() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        IntentHelper.onLabDialogCancelled(dialog);
    }
}

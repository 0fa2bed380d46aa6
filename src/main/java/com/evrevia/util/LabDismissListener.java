/*
 * Shared dismiss listener for the lab answer dialog; it clears SubscriptionHelper through
 * IntentHelper.onLabDialogDismissed.
 */
package com.evrevia.util;

import android.content.DialogInterface;

final class LabDismissListener implements DialogInterface.OnDismissListener {

    static final DialogInterface.OnDismissListener dismissListener = new LabDismissListener();

    private LabDismissListener() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        IntentHelper.onLabDialogDismissed(dialog);
    }
}

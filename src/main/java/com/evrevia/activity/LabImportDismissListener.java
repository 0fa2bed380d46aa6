/*
 * Dismiss listener carrying one LabImportCallbackHolder; when the dialog is dismissed, the holder
 * and the dismissed DialogInterface both go to LabImportActivity.handleDialogDismissed.
 */
package com.evrevia.activity;

import android.content.DialogInterface;

final class LabImportDismissListener implements DialogInterface.OnDismissListener {
    private final LabImportActivity.LabImportCallbackHolder listener;

    LabImportDismissListener(LabImportActivity.LabImportCallbackHolder listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        LabImportActivity.handleDialogDismissed(listener, dialog);
    }
}

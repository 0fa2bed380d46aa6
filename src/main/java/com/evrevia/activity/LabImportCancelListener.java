/*
 * Stateless singleton that forwards dialog cancellation to the static onImportCancelled; the
 * private constructor makes CANCEL_LISTENER the only instance.
 */
package com.evrevia.activity;

import android.content.DialogInterface;

final class LabImportCancelListener implements DialogInterface.OnCancelListener {
    static final DialogInterface.OnCancelListener CANCEL_LISTENER = new LabImportCancelListener();

    private LabImportCancelListener() {}

    @Override
    public void onCancel(DialogInterface dialog) {
        LabImportActivity.onImportCancelled(dialog);
    }
}

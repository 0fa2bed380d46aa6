/*
 * Passes the text entered in an input dialog, along with the dialog itself, to the activity's
 * onInput for handling.
 */
package com.evrevia.activity;

import com.afollestad.materialdialogs.MaterialDialog;

final class LabImportInputCallback implements MaterialDialog.InputCallback {
    private final LabImportActivity activity;

    LabImportInputCallback(LabImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInput(MaterialDialog dialog, CharSequence input) {
        activity.onInput(dialog, input);
    }
}

/*
 * Keeps the Activity given at construction and, when the dialog invokes a, forwards that activity,
 * the dialog and the b_2 argument to the static LabImportActivity.onDialogAction.
 */
package com.evrevia.activity;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.b_2;

final class LabImportDialogCallback implements MaterialDialog.i {
    private final Activity activity;

    LabImportDialogCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void a(final MaterialDialog dialog, final b_2 which) {
        LabImportActivity.onDialogAction(activity, dialog, which);
    }
}

/*
 * Captures an Activity and a name so that when the dialog callback a fires,
 * LabImportActivity.onChoiceSelected receives both along with the dialog and the b_2 value passed
 * in; no other state is kept.
 */
package com.evrevia.activity;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.b_2;

final class LabImportChoiceCallback implements MaterialDialog.i {
    private final Activity activity;
    private final String name;

    LabImportChoiceCallback(Activity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void a(final MaterialDialog dialog, final b_2 which) {
        LabImportActivity.onChoiceSelected(activity, name, dialog, which);
    }
}

package com.evrevia.activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.b_2;

/**
 * Forwards the dialog button press to onCancelConfirmed.
 */
final class MapsManagerDialogCallback implements MaterialDialog.i {
    private final MapsManagerActivity activity;

    MapsManagerDialogCallback(MapsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(MaterialDialog dialog, b_2 which) {
        activity.onCancelConfirmed(dialog, which);
    }
}

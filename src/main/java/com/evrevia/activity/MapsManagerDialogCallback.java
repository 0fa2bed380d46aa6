/*
 * Single-button dialog callback bound to a MapsManagerActivity; whichever button triggers onClick,
 * the dialog and the DialogAction go to onCancelConfirmed, with no filtering by button here.
 */
package com.evrevia.activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

final class MapsManagerDialogCallback implements MaterialDialog.SingleButtonCallback {
    private final MapsManagerActivity activity;

    MapsManagerDialogCallback(MapsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        activity.onCancelConfirmed(dialog, which);
    }
}

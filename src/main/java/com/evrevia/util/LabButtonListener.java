/*
 * Shared, stateless callback for the lab answer dialog's Cancel button; it closes the dialog
 * through IntentHelper.dismissDialog.
 */
package com.evrevia.util;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class LabButtonListener implements MaterialDialog.SingleButtonCallback {
    static final MaterialDialog.SingleButtonCallback buttonListener = new LabButtonListener();

    private LabButtonListener() {
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        IntentHelper.dismissDialog(dialog,action);
    }
}

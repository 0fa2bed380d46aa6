/*
 * On dialog cancel, calls the static cancelImport with the callback holder captured at
 * construction plus the cancelled dialog, so the static code can reach that holder.
 */
package com.evrevia.activity;

import android.content.DialogInterface;

final class LabImportDismissListener2 implements DialogInterface.OnCancelListener {
    private final LabImportActivity.LabImportCallbackHolder owner;

    LabImportDismissListener2(LabImportActivity.LabImportCallbackHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LabImportActivity.cancelImport(owner, dialog);
    }
}

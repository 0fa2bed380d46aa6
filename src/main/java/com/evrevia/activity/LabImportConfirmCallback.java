/*
 * Carries everything LabImportActivity.onConfirmImport needs, a name, UUID, AdventureModel and
 * ImportListener, all fixed at construction. When the dialog invokes a, those four values go on
 * together with the dialog and the b_2 argument, so the static handler needs no activity instance.
 */
package com.evrevia.activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.b_2;
import com.evrevia.gcapi_labs.model.AdventureModel;

import java.util.UUID;

final class LabImportConfirmCallback implements MaterialDialog.i {
    private final String name;
    private final UUID uuid;
    private final AdventureModel model;
    private final LabImportActivity.ImportListener listener;

    LabImportConfirmCallback(
            final String name,
            final UUID uuid,
            final AdventureModel model,
            final LabImportActivity.ImportListener listener) {
        this.name = name;
        this.uuid = uuid;
        this.model = model;
        this.listener = listener;
    }

    @Override
    public void a(final MaterialDialog dialog, final b_2 which) {
        LabImportActivity.onConfirmImport(name, uuid, model, listener, dialog, which);
    }
}

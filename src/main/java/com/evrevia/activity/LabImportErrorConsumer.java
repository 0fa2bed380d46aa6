/*
 * Bundles the progress dialog, the activity and a LabImportCallbackHolder so that an error
 * reaching a is handled in one static call. The value is cast to Throwable and passed with the
 * three captured objects to LabImportActivity.handleImportError; a value that is not a Throwable
 * fails the cast before the handler runs.
 */
package com.evrevia.activity;

import android.app.Activity;

final class LabImportErrorConsumer implements io.reactivex.c.f {
    private final com.evrevia.ui.LoadingDialog progressDialog;
    private final Activity activity;
    private final LabImportActivity.LabImportCallbackHolder listener;

    LabImportErrorConsumer(
            final com.evrevia.ui.LoadingDialog progressDialog,
            final Activity activity,
            final LabImportActivity.LabImportCallbackHolder listener) {
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void a(final Object value) throws Exception {
        LabImportActivity.handleImportError(progressDialog, activity, listener, (Throwable)value);
    }
}

/*
 * Ties a LabImportActivity to one LoadingDialog; each value given to a is cast to Throwable and
 * passed with that dialog to the activity's handleLoadError.
 */
package com.evrevia.activity;

final class LabImportErrorHandler implements io.reactivex.c.f {
    private final LabImportActivity activity;
    private final com.evrevia.ui.LoadingDialog dialog;

    LabImportErrorHandler(LabImportActivity activity, com.evrevia.ui.LoadingDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void a(final Object value) throws Exception {
        activity.handleLoadError(dialog, (Throwable)value);
    }
}

/*
 * Shared stateless LabImportCallbackHolder whose onFinished only calls the static
 * LabImportActivity.resetImport; use INSTANCE, as the constructor is private.
 */
package com.evrevia.activity;

final class LabImportResetAction implements LabImportActivity.LabImportCallbackHolder {
    static final LabImportActivity.LabImportCallbackHolder INSTANCE = new LabImportResetAction();

    private LabImportResetAction() {
    }

    @Override
    public void onFinished() {
        LabImportActivity.resetImport();
    }
}

/*
 * Adapter that closes a LoadExternalCacheActivity when the lab import it started is cancelled, by
 * forwarding onLabCancelled to that activity's closeActivity.
 */
package com.evrevia.activity.actions;

import com.evrevia.activity.LabImportActivity;

final class FinishOnCancelListener implements LabImportActivity.LabImportCallbackHolder {
    private final LoadExternalCacheActivity activity;

    FinishOnCancelListener(LoadExternalCacheActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLabCancelled() {
        activity.closeActivity();
    }
}

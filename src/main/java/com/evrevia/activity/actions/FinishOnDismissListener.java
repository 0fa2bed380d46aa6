/*
 * Dialog dismiss listener that forwards to LoadExternalCacheActivity.finishOnDismiss, so closing
 * the load-error dialog in any way also finishes that activity.
 */
package com.evrevia.activity.actions;

import android.content.DialogInterface;

final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    private final LoadExternalCacheActivity activity;

    FinishOnDismissListener(LoadExternalCacheActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finishOnDismiss(dialog);
    }
}

/*
 * Snackbar action listener that, when its action is clicked, hands the Snackbar to the activity's
 * onProgressCancelled; it holds no other state.
 */
package com.evrevia.activity;

final class MapsManagerDownloadCallback implements com.nispok.snackbar.listeners.ActionClickListener {
    private final MapsManagerActivity activity;

    MapsManagerDownloadCallback(MapsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActionClicked(com.nispok.snackbar.Snackbar result) {
        activity.onProgressCancelled(result);
    }
}

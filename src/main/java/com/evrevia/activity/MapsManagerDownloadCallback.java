package com.evrevia.activity;

/**
 * Passes each result to onProgressCancelled.
 */
final class MapsManagerDownloadCallback implements com.d.a.c.a_2 {
    private final MapsManagerActivity activity;

    MapsManagerDownloadCallback(MapsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.d.a.f result) {
        activity.onProgressCancelled(result);
    }
}

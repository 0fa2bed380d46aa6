/*
 * Captures an Activity and an ImportListener; when a receives a value it is cast to
 * android.util.Pair and passed with both to LabImportActivity.handleImportPair. The Pair is used
 * raw, so its element types are not checked here.
 */
package com.evrevia.activity;

import android.app.Activity;
import android.util.Pair;

final class LabImportSuccessConsumer implements io.reactivex.c.f {
    private final Activity activity;
    private final LabImportActivity.ImportListener listener;

    LabImportSuccessConsumer(
            final Activity activity,
            final LabImportActivity.ImportListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void a(final Object value) throws Exception {
        LabImportActivity.handleImportPair(activity, listener, (Pair)value);
    }
}

/*
 * Wraps one OkHttp Call so that invoking cancel hands that same call to the static
 * LabImportActivity.cancelCall.
 */
package com.evrevia.activity;

final class CancelCallAction implements io.reactivex.functions.Cancellable {
    private final okhttp3.Call call;

    CancelCallAction(final okhttp3.Call call) {
        this.call = call;
    }

    @Override
    public void cancel() throws Exception {
        LabImportActivity.cancelCall(call);
    }
}

package com.evrevia.activity;

/**
 * Hands the captured call to cancelCall when run.
 */
final class CancelCallAction implements io.reactivex.c.e {
    private final okhttp3.e call;

    CancelCallAction(final okhttp3.e call) {
        this.call = call;
    }

    @Override
    public void a() throws Exception {
        LabImportActivity.cancelCall(call);
    }
}

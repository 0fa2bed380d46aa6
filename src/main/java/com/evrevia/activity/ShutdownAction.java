/*
 * Stateless RxJava Action, shared through INSTANCE, whose run dismisses the snackbar currently
 * managed by SnackbarManager.
 */
package com.evrevia.activity;

final class ShutdownAction implements io.reactivex.functions.Action {
    static final io.reactivex.functions.Action INSTANCE = new ShutdownAction();

    private ShutdownAction() {
    }

    @Override
    public void run() {
        com.nispok.snackbar.SnackbarManager.dismiss();
    }
}

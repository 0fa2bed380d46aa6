/*
 * RxJava Action bound to one LoadingDialog that dismisses it when run; instances come only from
 * create, since the constructor is private.
 */
package com.evrevia.activity;

final class DismissDialogAction implements io.reactivex.functions.Action {
    private final com.evrevia.ui.LoadingDialog dialog;

    private DismissDialogAction(final com.evrevia.ui.LoadingDialog dialog) {
        this.dialog = dialog;
    }

    static io.reactivex.functions.Action create(final com.evrevia.ui.LoadingDialog dialog) {
        return new DismissDialogAction(dialog);
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}

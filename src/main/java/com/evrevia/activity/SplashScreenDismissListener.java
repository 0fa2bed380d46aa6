/*
 * Forwards a dialog dismissal to the activity's onDialogDismissed with the dismissed
 * DialogInterface, so one activity method reacts to every dialog this listener is set on.
 */
package com.evrevia.activity;

import android.content.DialogInterface;

final class SplashScreenDismissListener implements DialogInterface.OnDismissListener {
    private final SplashScreenActivity activity;

    SplashScreenDismissListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.onDialogDismissed(dialogInterface);
    }
}

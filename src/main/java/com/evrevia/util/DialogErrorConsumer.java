/*
 * RxJava error consumer that forwards a Throwable to IntentHelper.handleLabError, together with
 * the loading dialog, activity and dialog it was built with. Because it implements the raw
 * Consumer type, the argument is cast, and anything other than a Throwable fails with
 * ClassCastException.
 */
package com.evrevia.util;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.ui.LoadingDialog;

import io.reactivex.functions.Consumer;

final class DialogErrorConsumer implements Consumer {
    private final LoadingDialog listener;
    private final BaseLocationActivity callbackTarget;
    private final MaterialDialog dialog;

    DialogErrorConsumer(LoadingDialog listener, BaseLocationActivity callbackTarget, MaterialDialog dialog) {
        this.listener = listener;
        this.callbackTarget = callbackTarget;
        this.dialog = dialog;
    }

    @Override
    public void accept(Object o) throws Exception {
        IntentHelper.handleLabError(listener, callbackTarget, dialog, (Throwable) o);
    }
}

/*
 * RxJava success consumer that passes an emitted Integer to IntentHelper.handleLabResult, along
 * with the geocache, loading dialog, activity and dialog captured at construction. As a raw
 * Consumer it casts its argument, so a non-Integer emission throws ClassCastException before the
 * handler is reached.
 */
package com.evrevia.util;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.geocache.Geocache;
import com.evrevia.ui.LoadingDialog;

import io.reactivex.functions.Consumer;

final class DialogIntegerConsumer implements Consumer {
    private final Geocache resultHandler;
    private final LoadingDialog listener;
    private final BaseLocationActivity callbackTarget;
    private final MaterialDialog dialog;

    DialogIntegerConsumer(Geocache resultHandler, LoadingDialog listener, BaseLocationActivity callbackTarget, MaterialDialog dialog) {
        this.resultHandler = resultHandler;
        this.listener = listener;
        this.callbackTarget = callbackTarget;
        this.dialog = dialog;
    }

    @Override
    public void accept(Object o) throws Exception {
        IntentHelper.handleLabResult(resultHandler, listener, callbackTarget, dialog, (Integer) o);
    }
}

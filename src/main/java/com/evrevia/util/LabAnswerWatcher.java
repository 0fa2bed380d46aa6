/*
 * Receives the debounced text-change events from the lab answer field and passes them to
 * IntentHelper.checkLabAnswer, together with the field, its TextInputLayout, the cache and the
 * activity.
 */
package com.evrevia.util;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;

import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.geocache.Geocache;

import io.reactivex.functions.Consumer;

final class LabAnswerWatcher implements Consumer {
    private final TextInputEditText text;
    private final TextInputLayout layout;
    private final Geocache labCache;
    private final BaseLocationActivity activity;

    LabAnswerWatcher(TextInputEditText text, TextInputLayout layout, Geocache labCache, BaseLocationActivity activity) {
        this.text = text;
        this.layout = layout;
        this.labCache = labCache;
        this.activity = activity;
    }

    @Override
    public void accept(Object text) throws Exception {
        IntentHelper.checkLabAnswer(this.text, this.layout, this.labCache, this.activity, (com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent)text);
    }
}

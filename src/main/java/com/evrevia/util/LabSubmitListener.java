/*
 * Handles the OK button of the lab answer dialog: it keeps the answer field, the activity and the
 * cache, and passes them with the dialog to IntentHelper.submitLabAnswer.
 */
package com.evrevia.util;

import android.support.design.widget.TextInputEditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.geocache.Geocache;

final class LabSubmitListener implements MaterialDialog.SingleButtonCallback {
    private final TextInputEditText text;
    private final BaseLocationActivity activity;
    private final Geocache labCache;

    LabSubmitListener(TextInputEditText text, BaseLocationActivity activity, Geocache labCache) {
        this.text = text;
        this.activity = activity;
        this.labCache = labCache;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        // Does not dismiss the dialog here. A blank answer leaves it open, and the result and
        // error handlers close it later.
        IntentHelper.submitLabAnswer(this.text, this.activity, this.labCache, dialog,action);
    }
}

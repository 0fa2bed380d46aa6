/*
 * Bridges a list dialog's selection callback to the activity's onContactChosen, adding the Integer
 * array captured at construction so the activity receives that array together with the selected
 * index, view and text.
 */
package com.evrevia.activity;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

final class ContactLookupItemSelectListener implements MaterialDialog.ListCallback {
    private final ContactLookupActivity activity;
    private final Integer[] items;

    ContactLookupItemSelectListener(ContactLookupActivity activity, Integer[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        activity.onContactChosen(items, dialog, itemView, which, text);
    }
}

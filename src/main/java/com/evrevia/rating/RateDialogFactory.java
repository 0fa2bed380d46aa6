/*
 * Builds the rate-the-app dialog and ties each button to a preference change and a listener code.
 * Positive opens the store page and turns prompting off. Negative only turns it off. Neutral
 * stores a remind date, so the prompt waits again. The neutral button exists only when showCancel
 * is true, and the listener may be null.
 */
package com.evrevia.rating;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;

final class RateDialogFactory {
    static Dialog buildDialog(final Context context, boolean showCancel, final OnRateListener listener, View customView) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.rate_dialog_title);
        builder.content(R.string.rate_dialog_message);
        // The true argument asks the dialog library to wrap the custom view in a scroll view.
        if (customView != null) builder.customView(customView, true);
        builder.positiveText(R.string.rate_dialog_ok);
        builder.negativeText(R.string.rate_dialog_no);

        if (showCancel) builder.neutralText(R.string.rate_dialog_cancel);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNeutral(MaterialDialog dialog) {
                // RateManager.promptDelayPassed counts minDaysSincePrompt from this stored time.
                RatePrefs.setRemindDate(context);
                if (listener != null) {
                    listener.onRateResult(-3);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                RatePrefs.setShowDialogEnabled(context, false);
                if (listener != null) {
                    listener.onRateResult(-2);
                }
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                String packageName = context.getPackageName();
                Uri uri = StoreLinks.buildStoreUri(packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // RateManager passes an Activity here, so the store link can start from this
                // context.
                context.startActivity(intent);
                // Prompting is turned off once the store page is opened, whether or not a rating
                // is left.
                RatePrefs.setShowDialogEnabled(context, false);
                if (listener != null) {
                    listener.onRateResult(-1);
                }
            }
        });

        return builder.build();
    }
}

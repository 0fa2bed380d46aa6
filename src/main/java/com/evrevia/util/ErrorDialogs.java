/*
 * Shows the purchase prompt and opens or builds store intents. show leads to showUpgrade through
 * its Upgrade button. The two build methods only return intents; the caller has to start them.
 */
package com.evrevia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrevia.R;

/**
 * The dialogs and store links shown when a feature needs the paid version.
 */
public final class ErrorDialogs {

    private ErrorDialogs() {
    }

    /** Tells that the feature needs the paid version, offering the upgrade. */
    public static void show(final Activity activity) {
        // Cancel has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.please_purchase_evrevia)
                .setPositiveButton(R.string.upgrade, (dialog, which) -> showUpgrade(activity))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Opens the app's store page, where the paid version is bought. */
    public static void showUpgrade(Activity activity) {
        // The market scheme is handled by a store app; without one, startActivity throws
        // ActivityNotFoundException and the same page is opened by its web address instead.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    /** The store app's search for the app's plugins, which share its package name. */
    public static Intent buildPlayIntent(Context context) {
        // Built but not started here; the search term is the app's own package name.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + context.getPackageName()));
    }

    /** The same search on the store's web site. */
    public static Intent buildFallbackIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/search?q=" + context.getPackageName()));
    }
}

/*
 * Turns a package name into its Play Store web details link, or returns null when the name is
 * null.
 */
package com.evrevia.rating;

import android.net.Uri;

final class StoreLinks {
    static Uri buildStoreUri(String packageName) {
        if (packageName == null)
            return null;
        else
            return Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    }
}

/*
 * Static helper that turns one MapsMePoint, a title and an optional PendingIntent into the request
 * intent, with the point encoded in the URL extra.
 */
package com.evrevia.integration.externalapps.helper.mapsme;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Builds the MAPS.ME request intent that shows one point: the action and a "mapswithme://map" URL
 * with the point's coordinates, its label and the calling app's title.
 */
public final class MapsMeIntentBuilder {
    public static final String ACTION_REQUEST = "com.mapswithme.maps.api.request";
    public static final String EXTRA_URL = "com.mapswithme.maps.api.url";
    public static final String EXTRA_TITLE = "com.mapswithme.maps.api.title";
    public static final String EXTRA_PENDING_INTENT = "com.mapswithme.maps.api.pending_intent";
    public static final String EXTRA_HAS_PENDING_INTENT = "com.mapswithme.maps.api.has_pending";

    private MapsMeIntentBuilder() {
    }

    public static Intent buildShowPointIntent(Context context, String title, PendingIntent pendingIntent, MapsMePoint point) {
        // Locale.US keeps a dot as the decimal mark, and six decimals give e.g.
        // "ll=52.520000,13.405000". The name and title are URI-encoded, so "A & B" becomes
        // "A%20%26%20B", and null is sent as empty text.
        String url = "mapswithme://map?v=1"
                + "&ll=" + String.format(Locale.US, "%.6f,%.6f", point.getLat(), point.getLon())
                + "&n=" + Uri.encode(point.getName() == null ? "" : point.getName())
                + "&appname=" + Uri.encode(title == null ? "" : title);

        Intent intent = new Intent(ACTION_REQUEST);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        // The flag is always set, true or false, so the receiver can tell whether the
        // pending-intent extra exists.
        intent.putExtra(EXTRA_HAS_PENDING_INTENT, pendingIntent != null);
        if (pendingIntent != null) {
            intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
        }
        return intent;
    }
}

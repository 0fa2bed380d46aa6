/*
 * Opens Street View at a geocache or waypoint with a google.streetview: view intent. It is listed
 * only when its package is installed, rather than by checking which app handles an action, so
 * getAction is never needed.
 */
package com.evrevia.externalapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evrevia.geocache.Geocache;
import com.evrevia.integration.externalapps.helper.AppAvailability;
import com.evrevia.ui.listeners.waypoint.Waypoint;

public class StreetViewApp extends MapApp {

    @Override
    public boolean isAvailable() {
        return AppAvailability.isPackageInstalled("com.google.android.street");
    }

    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Geocache geocache) {
        // String concatenation does not depend on locale, so 52.1 and 4.3 give
        // google.streetview:cbll=52.1,4.3.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + geocache.getLatitude() + "," + geocache.getLongitude()));
    }

    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Waypoint waypoint) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + waypoint.getLatitude() + "," + waypoint.getLongitude()));
    }

    @Override
    String getAction() {
        throw new UnsupportedOperationException();
    }

}

/*
 * Builds a google.navigation: intent that starts guidance to a geocache or waypoint in one travel
 * mode. MapAppType creates one instance per mode, and the mode's one-letter value is written into
 * every URI this instance builds.
 */
package com.evrevia.externalapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evrevia.geocache.Geocache;
import com.evrevia.ui.listeners.waypoint.Waypoint;

import java.util.Locale;

class GoogleNavigationApp extends MapApp {

    private NavigationMode mode = NavigationMode.DRIVE;

    public GoogleNavigationApp(NavigationMode mode) {
        this.mode = mode;
    }

    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Geocache geocache) {
        // Locale.US keeps the decimal point as '.', and %f prints six decimals, so 52.1 and 4.3 in
        // DRIVE mode with the title Old Mill give
        // google.navigation:ll=52.100000,4.300000&mode=d&title=Old Mill.
        final String uri = String.format(Locale.US, "google.navigation:ll=%f,%f&mode=%s&title=%s",
                geocache.getLatitude(), geocache.getLongitude(), mode.mModeValue, geocache.getDisplayName());
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Waypoint waypoint) {
        final String uri = String.format(Locale.US, "google.navigation:ll=%f,%f&mode=%s&title=%s",
                waypoint.getLatitude(), waypoint.getLongitude(), mode.mModeValue, waypoint.getDisplayName());
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Never reached in normal use, because isAvailable and both buildIntent overloads are
     * overridden.
     */
    @Override
    String getAction() {
        throw new UnsupportedOperationException();
    }

    public enum NavigationMode {
        WALK("w"),
        DRIVE("d"),
        BIKE("b");

        public String mModeValue;

        NavigationMode(String modeValue) {
            mModeValue = modeValue;
        }
    }

}

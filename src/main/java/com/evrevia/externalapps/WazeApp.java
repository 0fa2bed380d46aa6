package com.evrevia.externalapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evrevia.geocache.Geocache;
import com.evrevia.integration.externalapps.helper.AppAvailability;
import com.evrevia.ui.listeners.waypoint.Waypoint;

public class WazeApp extends MapApp {

    /**
     * Listed only if the Waze package is installed.
     */
    @Override
    public boolean isAvailable() {
        return AppAvailability.isPackageInstalled("com.waze");
    }

    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Geocache geocache) {
        String uri = "waze://?ll=" + geocache.getLatitude() + "," + geocache.getLongitude() + "&navigate=yes";
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Waypoint waypoint) {
        String uri = "waze://?ll=" + waypoint.getLatitude() + "," + waypoint.getLongitude() + "&navigate=yes";
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Override
    String getAction() {
        throw new UnsupportedOperationException();
    }

}

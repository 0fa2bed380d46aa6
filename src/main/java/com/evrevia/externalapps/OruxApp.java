/*
 * Opens the OruxMaps online map at a geocache or waypoint by sending its view action with latitude
 * and longitude extras. Availability comes from the inherited action check.
 */
package com.evrevia.externalapps;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evrevia.geocache.Geocache;
import com.evrevia.ui.listeners.waypoint.Waypoint;

public class OruxApp extends MapApp {

    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Geocache geocache) {
        Intent i = new Intent(getAction());
        i.putExtra("latitude", geocache.getLatitude());
        i.putExtra("longitude", geocache.getLongitude());
        return i;
    }

    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Waypoint waypoint) {
        Intent i = new Intent(getAction());
        // The casts select the double overload of putExtra, so the extras are stored as doubles
        // whatever type the waypoint getters return.
        i.putExtra("latitude", ((double) waypoint.getLatitude()));
        i.putExtra("longitude", ((double) waypoint.getLongitude()));
        return i;
    }

    @Override
    String getAction() {
        return "com.oruxmaps.VIEW_MAP_ONLINE";
    }

}

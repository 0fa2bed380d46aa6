/*
 * Shows a geocache or waypoint in RMaps by sending its show-points action with a one-entry string
 * list under the locations extra. Availability comes from the inherited check for that action.
 */
package com.evrevia.externalapps;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evrevia.geocache.Geocache;
import com.evrevia.ui.listeners.waypoint.Waypoint;
import com.evrevia.util.loc.CoordinateFormatter;

import java.util.ArrayList;

public class RMapsApp extends MapApp {

    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Geocache geocache) {
        ArrayList<String> names = new ArrayList<String>();
        // Each entry joins coordinates, code and name with semicolons: a cache with code GC1 named
        // Old Mill gives the formatter's comma-separated coordinates followed by ;GC1;Old Mill.
        names.add(CoordinateFormatter.format(CoordinateFormatter.CoordinateFormat.LAT_LON_DECDEGREE_COMMA, geocache) + ";" + geocache.code + ";" + geocache.name);

        Intent i = new Intent(getAction());
        i.putStringArrayListExtra("locations", names);
        return i;
    }

    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Waypoint waypoint) {
        ArrayList<String> names = new ArrayList<String>();
        names.add(CoordinateFormatter.format(CoordinateFormatter.CoordinateFormat.LAT_LON_DECDEGREE_COMMA, waypoint) + ";" + waypoint.getCode() + ";" + waypoint.getDisplayName());

        Intent i = new Intent(getAction());
        i.putStringArrayListExtra("locations", names);
        return i;
    }

    @Override
    String getAction() {
        return "com.robert.maps.action.SHOW_POINTS";
    }

}

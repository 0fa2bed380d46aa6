/*
 * Builds a geo: view intent that shows a geocache or waypoint as a labelled pin in whichever
 * installed app handles that scheme. Both buildIntent overloads follow the same steps. Because
 * isAvailable always reports true and neither overload asks for an action string, the base-class
 * code that calls getAction is never reached.
 */
package com.evrevia.externalapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evrevia.geocache.Geocache;
import com.evrevia.ui.listeners.waypoint.Waypoint;
import com.evrevia.util.loc.CoordinateFormatter;

class GoogleMapsApp extends MapApp {

    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Geocache geocache) {
        String lat = CoordinateFormatter.format(CoordinateFormatter.CoordinateFormat.LAT_DECDEGREE_RAW, geocache);
        String lon = CoordinateFormatter.format(CoordinateFormatter.CoordinateFormat.LON_DECDEGREE_RAW, geocache);
        String uri = "geo:" + lat + "," + lon;
        // Uri.encode escapes the comma and spaces but leaves the parentheses, so if the formatter
        // yields 52.1 and 4.3 for a cache named Old Mill, the result is
        // geo:52.1,4.3?q=52.1%2C4.3(Old%20Mill).
        uri += "?q=" + Uri.encode(lat + "," + lon + "(" + geocache.getDisplayName() + ")");
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Override
    public Intent buildIntent(@NonNull Activity callerActivity, @NonNull Waypoint waypoint) {
        String lat = CoordinateFormatter.format(CoordinateFormatter.CoordinateFormat.LAT_DECDEGREE_RAW, waypoint);
        String lon = CoordinateFormatter.format(CoordinateFormatter.CoordinateFormat.LON_DECDEGREE_RAW, waypoint);
        String uri = "geo:" + lat + "," + lon;
        uri += "?q=" + Uri.encode(lat + "," + lon + "(" + waypoint.getDisplayName() + ")");
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Throws because this class replaces every base method that reads the action; removing the
     * isAvailable or buildIntent overrides would make those calls throw here.
     */
    @Override
    String getAction() {
        throw new UnsupportedOperationException();
    }

}

/*
 * Hands a geocache or waypoint to MAPS.ME as a single labelled point through MapsMeIntentBuilder.
 * The inherited isAvailable checks for the com.mapswithme.maps.api.request action, so the target
 * is listed only when some app handles that action.
 */
package com.evrevia.externalapps;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.geocache.Geocache;
import com.evrevia.integration.externalapps.helper.mapsme.MapsMeIntentBuilder;
import com.evrevia.integration.externalapps.helper.mapsme.MapsMePoint;
import com.evrevia.ui.listeners.waypoint.Waypoint;

public class MapsMeApp extends MapApp {
    /**
     * The caller activity is not used. The application context supplies both the context and the
     * caller label from the evrevia string resource, and no pending intent is passed.
     */
    @Override
    public Intent buildIntent(Activity callerActivity, @NonNull Geocache geocache) {
        // Geocache labels use the name field; waypoint labels use getDisplayName().
        Intent i = MapsMeIntentBuilder.buildShowPointIntent(MainApplication.getAppContext(), MainApplication.getAppContext().getString(R.string.evrevia), (PendingIntent) null, new MapsMePoint(geocache.getLatitude(), geocache.getLongitude(), geocache.name));
        return i;
    }

    @Override
    public Intent buildIntent(Activity callerActivity, @NonNull Waypoint waypoint) {
        Intent i = MapsMeIntentBuilder.buildShowPointIntent(MainApplication.getAppContext(), MainApplication.getAppContext().getString(R.string.evrevia), (PendingIntent) null, new MapsMePoint(waypoint.getLatitude(), waypoint.getLongitude(), waypoint.getDisplayName()));
        return i;
    }

    @Override
    String getAction() {
        return "com.mapswithme.maps.api.request";
    }

}

/*
 * Base for map screens that ties the map view to the activity lifecycle and remembers the last
 * viewed position. onMapViewReady stores the view and its map and restores latitude, longitude and
 * scale from the "MapActivity" preferences, and onPause writes them back. onPause, onResume and
 * onStop use mapView and map directly, so onMapViewReady must have run before them.
 */
package com.evrevia.activity.base;

import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.evrevia.util.TraceLog;
import com.evrevia.vtm.MapViewCallback;

import org.oscim.map.Map;
import org.oscim.android.MapView;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;

public abstract class BaseMapActivity extends BaseLocationActivity implements MapViewCallback {

    protected MapView mapView;
    protected Map map;

    public void onDestroy() {
        super.onDestroy();
        try {
            TraceLog.logDebug("Trying to destroy map");
            // Map teardown errors are reported to Crashlytics instead of being thrown, so
            // onDestroy always returns normally.
            map.destroy();
            TraceLog.logDebug("Map has been destroyed");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void onPause() {
        super.onPause();

        //store current map position
        MapPosition pos = new MapPosition();
        // getMapPosition fills the passed object in place.
        map.viewport().getMapPosition(pos);

        GeoPoint p = pos.getGeoPoint();
        // clear() drops every key in this file before writing, so only these three values remain.
        // Coordinates are stored as integer micro-degrees, so 48.5 degrees is saved as 48500000.
        getSharedPreferences("MapActivity", MODE_PRIVATE).edit()
                .clear()
                .putInt("latitude", p.latitudeE6)
                .putInt("longitude", p.longitudeE6)
                .putFloat("map_scale", (float) pos.scale)
                .apply();
    }

    public void onResume() {
        super.onResume();

        // The map view resumes in onResume but pauses only in onStop, so it keeps running while
        // the activity is paused yet still visible.
        mapView.onResume();
    }

    public void onStop() {
        super.onStop();

        mapView.onPause();
    }

    /**
     * A position counts as saved only when all three keys exist; a partial set is ignored.
     */
    private static boolean hasSavedPosition(SharedPreferences preferences) {
        return preferences.contains("latitude") && preferences.contains("longitude") && preferences.contains("map_scale");
    }

    /**
     * Final so subclasses cannot skip the restore; they reach the map through the protected
     * fields.
     */
    @Override
    public final void onMapViewReady(MapView mapView) {
        this.mapView = mapView;
        this.map = mapView.map();

        SharedPreferences sharedPreferences = getSharedPreferences("MapActivity", MODE_PRIVATE);
        if (hasSavedPosition(sharedPreferences)) {
            int latitudeE6 = sharedPreferences.getInt("latitude", 0);
            int longitudeE6 = sharedPreferences.getInt("longitude", 0);
            float mapScale = sharedPreferences.getFloat("map_scale", 1f);

            MapPosition position = new MapPosition();
            // The stored micro-degree values are divided by 1e6 to get degrees, so 48500000
            // becomes 48.5; the defaults 0 and 1 never apply because hasSavedPosition checked the
            // keys.
            position.setPosition(latitudeE6/1e6, longitudeE6/1e6);
            position.setScale(mapScale);
            map.setMapPosition(position);
        }
    }
}

/*
 * Lists every supported external map target, pairing a display name with one provider instance.
 * That instance is created once along with the constant and shared by all callers. Callers pick a
 * constant and call buildIntent, which delegates to the provider. The static helpers filter the
 * list down to the targets whose provider reports itself available.
 */
package com.evrevia.externalapps;

import android.app.Activity;
import android.content.Intent;

import com.evrevia.geocache.Geocache;
import com.evrevia.ui.listeners.waypoint.Waypoint;

import java.util.Vector;

public enum MapAppType {

    GOOGLE_MAPS("Google Maps", new GoogleMapsApp()),
    GOOGLE_NAV_DRIVE("Google Navigation Drive", new GoogleNavigationApp(GoogleNavigationApp.NavigationMode.DRIVE)),
    GOOGLE_NAV_WALK("Google Navigation Walk", new GoogleNavigationApp(GoogleNavigationApp.NavigationMode.WALK)),
    GOOGLE_NAV_BIKE("Google Navigation Bike", new GoogleNavigationApp(GoogleNavigationApp.NavigationMode.BIKE)),
    MAPS_WITH_ME("MAPS.ME", new MapsMeApp()),
    NAVIGON("Navigon", new NavigonApp()),
    ORUX("Orux", new OruxApp()),
    PEBBLE("Pebble", new PebbleApp()),
    RADAR("Radar", new RadarApp()),
    RMAPS("RMaps", new RMapsApp()),
    STREET_VIEW("StreetView", new StreetViewApp()),
    WAZE("Waze", new WazeApp()),
    SYGIC("Sygic", new SygicApp());

    public String mName;
    private MapAppProvider mProvider;

    private MapAppType(String name, MapAppProvider provider) {
        mName = name;
        mProvider = provider;
    }

    public Intent buildIntent(Activity callerActivity, Geocache geocache) {
        return mProvider.buildIntent(callerActivity, geocache);
    }

    public Intent buildIntent(Activity callerActivity, Waypoint waypoint) {
        return mProvider.buildIntent(callerActivity, waypoint);
    }

    /**
     * Returns the available constants in declaration order, as an empty array rather than null
     * when none are available.
     */
    public static MapAppType[] getAvailableApps() {
        Vector<MapAppType> availableApps = new Vector<MapAppType>();
        for (MapAppType app : MapAppType.values()) {
            if (app.mProvider.isAvailable()) {
                availableApps.add(app);
            }
        }

        return availableApps.toArray(new MapAppType[availableApps.size()]);
    }

    /**
     * Applies the same filter in the same order as getAvailableApps, so position i here names
     * position i there. This holds only if availability does not change between the two calls,
     * since each call queries every provider again.
     */
    public static String[] getAvailableNames() {
        Vector<String> availableApps = new Vector<String>();
        for (MapAppType app : MapAppType.values()) {
            if (app.mProvider.isAvailable()) {
                availableApps.add(app.mName);
            }
        }

        return availableApps.toArray(new String[availableApps.size()]);
    }

}

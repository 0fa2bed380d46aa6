/*
 * Wraps VTM's LocationLayer so it starts disabled, shows only after a non-null location, and hides
 * again when given null.
 */
package com.evrevia.vtm.layers;

import android.location.Location;

import org.oscim.layers.LocationLayer;
import org.oscim.map.Map;

/**
 * The device's position and accuracy on the map; hidden until a location is known.
 */
public class LocationMarkerLayer extends LocationLayer {

    public LocationMarkerLayer(Map map) {
        super(map);
        setEnabled(false);
    }

    public void updateLocation(Location location) {
        if (location == null) {
            setEnabled(false);
            return;
        }
        // The accuracy, in metres, is passed as the third value, and is then shown on the map.
        setPosition(location.getLatitude(), location.getLongitude(), location.getAccuracy());
        setEnabled(true);
    }
}

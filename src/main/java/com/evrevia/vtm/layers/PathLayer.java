/*
 * Draws a red line, 4 px wide, from the last known device location to the target. Each setter
 * stores its end and redraws. When either end is missing the line is cleared, but the other stored
 * end is kept for the next update.
 */
package com.evrevia.vtm.layers;

import android.location.Location;

import com.evrevia.ui.listeners.waypoint.Waypoint;

import java.util.Arrays;

import org.oscim.core.GeoPoint;
import org.oscim.map.Map;

/**
 * The straight line from the device's position to the target cache or waypoint.
 */
public class PathLayer extends org.oscim.layers.PathLayer {
    private GeoPoint target;
    private GeoPoint lastPosition;

    public PathLayer(Map map) {
        super(map, 0xccff0000, 4f);
    }

    public void setTarget(Waypoint waypoint) {
        target = waypoint == null ? null : waypoint.getPosition();
        drawPath();
    }

    public void updateLocation(Location location) {
        lastPosition = location == null ? null : new GeoPoint(location.getLatitude(), location.getLongitude());
        drawPath();
    }

    /**
     * Removes the line and forgets the target.
     */
    @Override
    public void clearPath() {
        target = null;
        // The device position is kept, so setting a new target draws the line again at once.
        super.clearPath();
    }

    private void drawPath() {
        if (target == null || lastPosition == null) {
            super.clearPath();
        } else {
            setPoints(Arrays.asList(lastPosition, target));
        }
    }
}

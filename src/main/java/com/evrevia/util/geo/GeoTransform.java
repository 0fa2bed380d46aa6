/*
 * Computes destination points on a spherical earth from a start position, a distance and a
 * bearing.
 */
package com.evrevia.util.geo;

import com.evrevia.util.units.Distance;

/**
 * Moves positions over a sphere of the earth's mean radius.
 */
public class GeoTransform {

    /** The earth's mean radius in meters. */
    public static final double EARTH_RADIUS = 6371000.0;

    /**
     * The position reached from start going the distance along the great circle that leaves
     * start at the bearing (radians, clockwise from north). Longitude is kept within ±180°.
     */
    public GeoPosition offset(GeoPosition start, Distance distance, double bearing) {
        // The angle at the earth's centre: 111195 m gives about 0.01745 rad, which is 1°, so going
        // from the equator at bearing 0 ends at latitude 1°.
        double angle = distance.toMeters() / EARTH_RADIUS;
        double lat1 = start.getLatitudeRadians();
        double lon1 = start.getLongitudeRadians();
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angle)
                + Math.cos(lat1) * Math.sin(angle) * Math.cos(bearing));
        double lon2 = lon1 + Math.atan2(Math.sin(bearing) * Math.sin(angle) * Math.cos(lat1),
                Math.cos(angle) - Math.sin(lat1) * Math.sin(lat2));
        // Wraps longitude into [-π, π): 190° becomes (190 + 540) % 360 - 180 = -170°. Adding 3π
        // keeps the left operand positive, so Java's % never returns a negative remainder here.
        lon2 = (lon2 + 3 * Math.PI) % (2 * Math.PI) - Math.PI;
        return new GeoPosition(lat2, lon2);
    }
}

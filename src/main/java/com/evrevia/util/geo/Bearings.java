/*
 * Turns degree bearings into the radians GeoTransform.offset takes; 90° (east) becomes π/2.
 */
package com.evrevia.util.geo;

/**
 * Bearings: clockwise from true north, in radians.
 */
public final class Bearings {

    private Bearings() {
    }

    public static double fromDegrees(double degrees) {
        return Math.toRadians(degrees);
    }
}

/*
 * An immutable latitude and longitude pair, kept in radians as GeoTransform computes with them,
 * with degree getters for display.
 */
package com.evrevia.util.geo;

/**
 * A position on the earth, held in radians; read back in degrees.
 */
public class GeoPosition {

    private final double latitudeRadians;
    private final double longitudeRadians;

    /**
     * Takes radians; degree values must go through Math.toRadians first, or 45 would be read as
     * about 2578°.
     */
    public GeoPosition(double latitudeRadians, double longitudeRadians) {
        this.latitudeRadians = latitudeRadians;
        this.longitudeRadians = longitudeRadians;
    }

    public double getLatitudeRadians() {
        return latitudeRadians;
    }

    public double getLongitudeRadians() {
        return longitudeRadians;
    }

    /** Latitude in degrees. */
    public double getLatitude() {
        return Math.toDegrees(latitudeRadians);
    }

    /** Longitude in degrees. */
    public double getLongitude() {
        return Math.toDegrees(longitudeRadians);
    }
}

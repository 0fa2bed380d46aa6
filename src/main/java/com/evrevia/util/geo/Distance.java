package com.evrevia.util.geo;

/**
 * A distance over the earth's surface, in meters.
 */
public class Distance {

    private final double meters;

    public Distance(double meters) {
        this.meters = meters;
    }

    public double getMeters() {
        return meters;
    }
}

/*
 * Immutable value passed to MapsMeIntentBuilder: the coordinates are formatted into its URL, and
 * the name, possibly null, becomes the point's label.
 */
package com.evrevia.integration.externalapps.helper.mapsme;

/**
 * One point shown in MAPS.ME: coordinates in degrees and a label.
 */
public class MapsMePoint {
    private final double lat;
    private final double lon;
    private final String name;

    public MapsMePoint(double lat, double lon, String name) {
        this.lat = lat;
        this.lon = lon;
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }
}

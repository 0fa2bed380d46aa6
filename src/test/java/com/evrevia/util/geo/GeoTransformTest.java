/*
 * Checks GeoTransform.offset on a sphere of radius EARTH_RADIUS, where one degree of arc is
 * METERS_PER_DEGREE metres. Start positions are given in radians, while getLatitude and
 * getLongitude return degrees.
 */
package com.evrevia.util.geo;

import static org.junit.Assert.assertEquals;

import com.evrevia.util.units.Distance;

import org.junit.Test;

public class GeoTransformTest {

    private static final double METERS_PER_DEGREE = GeoTransform.EARTH_RADIUS * Math.PI / 180;

    @Test
    public void offsetMovesTheDistanceAlongTheBearing() {
        GeoTransform t = new GeoTransform();
        GeoPosition start = new GeoPosition(Math.toRadians(10), Math.toRadians(20));

        GeoPosition north = t.offset(start, new Distance(METERS_PER_DEGREE), Bearings.fromDegrees(0));
        assertEquals(11, north.getLatitude(), 1e-9);
        assertEquals(20, north.getLongitude(), 1e-9);

        GeoPosition east = t.offset(new GeoPosition(0, 0), new Distance(1000), Bearings.fromDegrees(90));
        assertEquals(0, east.getLatitude(), 1e-9);
        assertEquals(1000 / METERS_PER_DEGREE, east.getLongitude(), 1e-9);
    }

    @Test
    public void longitudeStaysWithinTheDateLine() {
        GeoPosition start = new GeoPosition(0, Math.toRadians(179.5));
        GeoPosition moved = new GeoTransform().offset(start, new Distance(METERS_PER_DEGREE), Bearings.fromDegrees(90));
        // 179.5 + 1 = 180.5, which wraps by -360 to -179.5.
        assertEquals(-179.5, moved.getLongitude(), 1e-9);
    }
}

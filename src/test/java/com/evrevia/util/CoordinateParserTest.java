/*
 * Checks the static CoordinateParser methods on hemisphere-letter text in degrees and decimal
 * minutes, degrees-minutes-seconds text, and plain signed decimal degrees. parseLatLon returns
 * latitude at index 0 and longitude at index 1. S and W, in either case, give negative values, and
 * text with no coordinates throws a RuntimeException.
 */
package com.evrevia.util;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoordinateParserTest {

    @Test
    public void degreesAndDecimalMinutes() {
        double[] latLon = CoordinateParser.parseLatLon("N 48° 07.404 E 011° 34.567");
        assertEquals(48 + 7.404 / 60, latLon[0], 1e-9);
        assertEquals(11 + 34.567 / 60, latLon[1], 1e-9);
    }

    @Test
    public void southAndWestAreNegative() {
        double[] latLon = CoordinateParser.parseLatLon("s 33° 51.000 w 070° 30.000");
        assertEquals(-(33 + 51 / 60.0), latLon[0], 1e-9);
        assertEquals(-70.5, latLon[1], 1e-9);
    }

    @Test
    public void degreesMinutesSeconds() {
        // 34 / 60 = 0.566667 and 56.7 / 3600 = 0.01575, so the result is about 12.582417.
        assertEquals(12 + 34 / 60.0 + 56.7 / 3600, CoordinateParser.parseLatitude("N 12° 34' 56.7\""), 1e-9);
    }

    @Test
    public void plainDecimalDegrees() {
        double[] latLon = CoordinateParser.parseLatLon("48.1234 -11.5");
        assertEquals(48.1234, latLon[0], 1e-9);
        assertEquals(-11.5, latLon[1], 1e-9);
    }

    @Test(expected = RuntimeException.class)
    public void textWithoutCoordinatesIsRefused() {
        CoordinateParser.parseLongitude("no coordinates here");
    }
}

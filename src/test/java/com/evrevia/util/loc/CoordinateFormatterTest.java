/*
 * Checks CoordinateFormatter's raw decimal-degree formats and Geopoint.toString, which writes
 * hemisphere letters with degrees and decimal minutes.
 */
package com.evrevia.util.loc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoordinateFormatterTest {

    @Test
    public void decimalDegreesAreSignedWithSixDecimals() {
        Geopoint point = new Geopoint(52.52, -13.405);
        // Six decimals, with a minus sign rather than a letter for the hemisphere.
        assertEquals("52.520000", CoordinateFormatter.format(CoordinateFormatter.CoordinateFormat.LAT_DECDEGREE_RAW, point));
        assertEquals("-13.405000", CoordinateFormatter.format(CoordinateFormatter.CoordinateFormat.LON_DECDEGREE_RAW, point));
        assertEquals("52.520000,-13.405000", CoordinateFormatter.format(CoordinateFormatter.CoordinateFormat.LAT_LON_DECDEGREE_COMMA, point));
    }

    @Test
    public void decimalMinutesCarryHemisphereAndPaddedDegrees() {
        assertEquals("N 52° 31.200 W 013° 24.300", new Geopoint(52.52, -13.405).toString());
        // -4.9999999 is 4° 59.999994', which rounds to 60.000 minutes and carries into S 05°
        // 00.000.
        assertEquals("S 05° 00.000 E 000° 30.000", new Geopoint(-4.9999999, 0.5).toString());
    }
}

/*
 * Checks Position's degrees-and-decimal-minutes text, its signed degrees, offsetBy and
 * hasCoordinates. The geopoint helper converts a Position through its signed degrees, so distances
 * and bearings are measured by Geopoint rather than by Position itself.
 */
package com.evrevia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evrevia.util.loc.Geopoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionTest {

    private static Geopoint geopoint(Position position) {
        return new Geopoint(position.latitude.getSignedDegrees(), position.longitude.getSignedDegrees());
    }

    @Test
    public void coordinatesAreShownInDegreesAndDecimalMinutes() {
        // 0.1234 degrees is 7.404 minutes. Degrees are padded to two digits for latitude and three
        // for longitude, and the halves are joined by two spaces, a slash and two spaces.
        assertEquals("N 48° 07.404  /  E 008° 30.000", new Position(48.1234, 8.5).toString());
        // The text constructor takes each half with its hemisphere letter and formats it back
        // unchanged.
        assertEquals("S 33° 51.000  /  W 070° 30.000", new Position("S 33° 51.000", "W 070° 30.000").toString());
    }

    @Test
    public void hemispheresKeepTheSign() {
        Position position = new Position(-33.85, -70.5);
        assertEquals(-33.85, position.latitude.getSignedDegrees(), 1e-9);
        assertEquals(-70.5, position.longitude.getSignedDegrees(), 1e-9);
    }

    @Test
    public void offsetGoesTheDistanceAlongTheBearing() {
        Position start = new Position(48.0, 11.0);
        Position east = start.offsetBy(90, 1000);
        Position southWest = start.offsetBy(225, 5000);

        // the offset works on a sphere, Geopoint measures on the ellipsoid: a few metres apart
        assertEquals(1000, geopoint(start).distanceTo(geopoint(east)), 5);
        assertEquals(90, geopoint(start).bearingTo(geopoint(east)), 0.5);
        assertEquals(5000, geopoint(start).distanceTo(geopoint(southWest)), 25);
        // Geopoint returns bearings past 180 as negative, so the 225 offset reads as -135.
        assertEquals(-135, geopoint(start).bearingTo(geopoint(southWest)), 0.5);
    }

    @Test
    public void zeroOffsetStaysPut() {
        Position start = new Position(48.0, 11.0);
        assertEquals(0, geopoint(start).distanceTo(geopoint(start.offsetBy(30, 0))), 0.01);
        // Exactly 0, 0 counts as having no coordinates.
        assertFalse(new Position(0.0, 0.0).hasCoordinates());
    }
}

/*
 * Formats a latitude/longitude pair as text in one of four fixed layouts. Locale.US is always
 * used, so the decimal separator is a dot whatever the device locale. The Geocache and Waypoint
 * overloads copy their coordinates into a Geopoint and share the one switch.
 */
package com.evrevia.util.loc;

import com.evrevia.geocache.Geocache;
import com.evrevia.ui.listeners.waypoint.Waypoint;

import java.util.Locale;

/**
 * Writes coordinates as text, in the formats other apps and the screens expect.
 */
public final class CoordinateFormatter {

    public enum CoordinateFormat {
        /** Latitude in decimal degrees, signed, six decimals: "52.520000". */
        LAT_DECDEGREE_RAW,
        /** Longitude in decimal degrees, signed, six decimals: "-13.405000". */
        LON_DECDEGREE_RAW,
        /** Both in decimal degrees, comma between: "52.520000,13.405000". */
        LAT_LON_DECDEGREE_COMMA,
        /** Both in degrees and decimal minutes: "N 52° 31.200 E 013° 24.300". */
        LAT_LON_DECMINUTE
    }

    private CoordinateFormatter() {
    }

    public static String format(final CoordinateFormat format, final Geopoint point) {
        switch (format) {
            case LAT_DECDEGREE_RAW:
                // The raw and comma layouts keep the sign; only the minute layout takes the
                // absolute value and shows the sign as a hemisphere letter.
                return String.format(Locale.US, "%.6f", point.getLatitude());
            case LON_DECDEGREE_RAW:
                return String.format(Locale.US, "%.6f", point.getLongitude());
            case LAT_LON_DECDEGREE_COMMA:
                return String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
            case LAT_LON_DECMINUTE:
            // A format without its own case gets degrees and minutes.
            default:
                // Minutes are rounded to three decimals first, so 59.9996 carries into the degree.
                return decMinute(point.latitudeHemisphere(), Math.abs(point.getLatitude()), "%02d")
                        + " " + decMinute(point.longitudeHemisphere(), Math.abs(point.getLongitude()), "%03d");
        }
    }

    public static String format(final CoordinateFormat format, final Geocache geocache) {
        // Only the latitude and longitude are used; the other fields of the geocache play no part.
        return format(format, new Geopoint(geocache.getLatitude(), geocache.getLongitude()));
    }

    public static String format(final CoordinateFormat format, final Waypoint waypoint) {
        return format(format, new Geopoint(waypoint.getLatitude(), waypoint.getLongitude()));
    }

    private static String decMinute(final char hemisphere, final double degrees, final String degreePattern) {
        // Works in whole thousandths of a minute, so degrees and minutes both come from one
        // rounded value: 52.52° × 60000 = 3151200, which gives 52 degrees and 31.200 minutes.
        long thousandths = Math.round(degrees * 60000);
        long wholeDegrees = thousandths / 60000;
        double minutes = (thousandths % 60000) / 1000.0;
        // The degrees are zero-padded by the given pattern, to two digits for latitude and three
        // for longitude; the minutes are padded to six characters, so 5.3 prints as "05.300".
        return hemisphere + " " + String.format(Locale.US, degreePattern, wholeDegrees) + "° "
                + String.format(Locale.US, "%06.3f", minutes);
    }
}

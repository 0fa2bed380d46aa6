/*
 * Holds a latitude/longitude pair in degrees and derives the rest from it: microdegree integers,
 * hemisphere letters, degree/minute/second parts, distances and bearings. Distances and bearings
 * come from Location.distanceBetween, except on API 17, where distanceTo uses the static haversine
 * formula instead. Equality and hashing both compare values rounded to microdegrees, so points
 * that differ by less than about 1e-6 degree count as equal. Points pass through a Parcel, and
 * writeToParcel and the Parcel constructor both use latitude-then-longitude order.
 */
package com.evrevia.util.loc;

import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * an immutable WGS84 geopoint
 * 
 */
public final class Geopoint implements Parcelable {

    private final double latitude;
    private final double longitude;

    public static final Geopoint origin = new Geopoint(0.0f, 0.0f);

    /**
     * Computed once at class load; true only when the platform is exactly API 17, not 17 and
     * above.
     */
    private static final boolean isSdk17 = (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1);

    public Geopoint(final double latitudeIn, final double longitudeIn) {
        this.latitude = latitudeIn;
        this.longitude = longitudeIn;
    }

    public Geopoint(final Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    /**
     * Reads the two doubles in the order writeToParcel writes them; swapping either side would
     * swap latitude and longitude.
     */
    public Geopoint(final Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    /**
     * get latitude
     * 
     * @return latitude in degrees
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @return latitude as int in degree/10e6
     */
    public int getLatitudeE6() {
        // Rounds to the nearest microdegree, so 48.8566137 becomes 48856614; equals and hashCode
        // rely on this value.
        return (int) Math.round(1e6 * getLatitude());
    }

    /**
     * get longitude
     * 
     * @return longitude in degrees
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Treats dec as a multiplier, not a digit count: with 1000, latitude 48.12345 becomes
     * round(48123.45) / 1000 = 48.123.
     */
    Geopoint roundToDecimals(final long dec) {
        final double d = dec;
        return new Geopoint(Math.round(latitude * d) / d, Math.round(longitude * d) / d);
    }

    /**
     * @return longitude as int in degree/10e6
     */
    public int getLongitudeE6() {
        return (int) Math.round(1e6 * getLongitude());
    }

    /**
     * Location.distanceBetween puts the distance in meters at index 0 and the initial bearing in
     * degrees at index 1; a two-element array leaves out the final bearing.
     */
    private float[] computeDistanceAndBearing(final Geopoint other) {
        final float[] results = new float[2];
        Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, results);
        return results;
    }

    public float distanceTo(final Geopoint other) {
        final Geopoint otherProxy = other.self();

        if (isSdk17) {
            // on API 17 use the haversine formula instead of Location#distanceBetween
            return (float) Geopoint.haversineDistance(latitude, longitude, otherProxy.latitude, otherProxy.longitude);
        }
        return computeDistanceAndBearing(otherProxy)[0];
    }

    /**
     * compute the bearing between two geopoints
     * 
     * @param other the other geopoint
     * @return the bearing in degrees at this geopoint to get to the other geopoint
     */
    public float bearingTo(final Geopoint other) {
        return computeDistanceAndBearing(other.self())[1];
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Geopoint)) {
            return false;
        }

        final Geopoint other = (Geopoint) o;

        // Points at 48.1234561 and 48.1234564 both round to 48123456, so they compare equal.
        return (getLatitudeE6() == other.getLatitudeE6() && getLongitudeE6() == other.getLongitudeE6());
    }

    @Override
    public int hashCode() {
        // Built from the same microdegree values as equals, so equal points always share a hash.
        return getLatitudeE6() ^ getLongitudeE6();
    }

    /**
     * The output is determined by the given {@link CoordinateFormatter.CoordinateFormat}.
     */
    public String format(final CoordinateFormatter.CoordinateFormat format) {
        return CoordinateFormatter.format(format, this);
    }

    /**
     * The output is formatted as latitude and longitude in decimal minutes.
     */
    @Override
    public String toString() {
        return format(CoordinateFormatter.CoordinateFormat.LAT_LON_DECMINUTE);
    }

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Order must match the Parcel constructor.
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    public Geopoint self() {
        return this;
    }

    /**
     * Base class for exceptions related to geopoints.
     */
    public static abstract class GeopointException extends NumberFormatException {

        private static final long serialVersionUID = 1L;
    }

    public char latitudeHemisphere() {
        return latitude >= 0 ? 'N' : 'S';
    }

    public char longitudeHemisphere() {
        return longitude >= 0 ? 'E' : 'W';
    }

    public int latitudeDegrees() {
        return degreesPart(latitude);
    }

    public int longitudeDegrees() {
        return degreesPart(longitude);
    }

    /**
     * Drops the sign, so the hemisphere letter methods must supply it; -48.7 gives 48.
     */
    private static int degreesPart(double latlong) {
        return (int) Math.abs(latlong);
    }

    public int latitudeMinutesPart() {
        return minutesPart(latitude);
    }

    public int longitudeMinutesPart() {
        return minutesPart(longitude);
    }

    private static int minutesPart(double latlong) {
        // The int cast binds before %, so only whole minutes remain: -48.5 gives abs(-2910) =
        // 2910, and 2910 % 60 = 30.
        return (int) Math.abs(latlong * 60) % 60;
    }

    public double latitudeMinutesDecimal() {
        return fractionalMinutes(latitude);
    }

    public double longitudeMinutesDecimal() {
        return fractionalMinutes(longitude);
    }

    private static double fractionalMinutes(double latlong) {
        // Keeps the fraction of a minute: 48.5125 gives 2910.75 % 60 = 30.75.
        return (Math.abs(latlong) * 60) % 60.0;
    }

    public double latitudeSeconds() {
        return secondsPart(latitude);
    }

    public double longitudeSeconds() {
        return secondsPart(longitude);
    }

    private static double secondsPart(double latlong) {
        // Seconds within the current minute, fraction kept: 48.5125 gives 174645 % 60 = 45.
        return (Math.abs(latlong) * 3600.0) % 60.0;
    }

    public static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
        // Earth radius in meters, so the result is in meters.
        double earthRadius = 6372800.0;
        double distLat = toRadians(lat2 - lat1);
        double distLng = toRadians(lon2 - lon1);
        double a = Math.sin(distLat / 2) * Math.sin(distLat / 2) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.sin(distLng / 2) * Math.sin(distLng / 2);

        // One degree of latitude along a meridian gives asin(sqrt(a)) ≈ 0.0087266, so about
        // 12745600 × 0.0087266 ≈ 111226 m.
        return 2 * earthRadius * Math.asin(Math.sqrt(a));
    }

    private static double toRadians(double degrees) {
        return degrees * (Math.PI / 180);
    }

    /**
     * Parcelable requires this static field; it rebuilds points through the Parcel constructor.
     */
    public static final Parcelable.Creator<Geopoint> CREATOR = new Parcelable.Creator<Geopoint>() {
        @Override
        public Geopoint createFromParcel(final Parcel in) {
            return new Geopoint(in);
        }

        @Override
        public Geopoint[] newArray(final int size) {
            return new Geopoint[size];
        }
    };
}

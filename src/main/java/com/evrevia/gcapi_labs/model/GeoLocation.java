/*
 * Holds a latitude, longitude and altitude that Gson fills from the JSON keys Latitude, Longitude
 * and Altitude, each null when absent. equals, hashCode and toString all cover the three values,
 * and toString's multi-line text is what AdventureModel indents when it prints its location.
 */
package com.evrevia.gcapi_labs.model;

import com.evrevia.gcapi_labs.converter.ObjectUtil;
import com.google.gson.annotations.SerializedName;

public class GeoLocation {
    @SerializedName("Latitude")
    private Double latitude = null;

    @SerializedName("Longitude")
    private Double longitude = null;

    /**
     * No getter exposes altitude, yet it still takes part in equals, hashCode and toString.
     */
    @SerializedName("Altitude")
    private Double altitude = null;

    /**
     * Get latitude
     *
     * @return latitude
     **/
    public Double getLatitude() {
        return latitude;
    }


    /**
     * Get longitude
     *
     * @return longitude
     **/
    public Double getLongitude() {
        return longitude;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // getClass comparison means a subclass instance is never equal to a GeoLocation.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GeoLocation geoLocation = (GeoLocation) o;
        return ObjectUtil.equal(this.latitude, geoLocation.latitude) &&
                ObjectUtil.equal(this.longitude, geoLocation.longitude) &&
                ObjectUtil.equal(this.altitude, geoLocation.altitude);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, keeping the two methods consistent.
        return ObjectUtil.hash(latitude, longitude, altitude);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class GeoLocation {\n");

        sb.append("    latitude: ").append(formatValue(latitude)).append("\n");
        sb.append("    longitude: ").append(formatValue(longitude)).append("\n");
        sb.append("    altitude: ").append(formatValue(altitude)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String formatValue(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        // Indents the continuation lines of a nested value by four spaces, as in AdventureModel.
        return o.toString().replace("\n", "\n    ");
    }

}

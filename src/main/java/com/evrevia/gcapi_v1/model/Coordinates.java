/*
 * Holds one latitude/longitude pair that Gson fills from, or writes to, the JSON keys "latitude"
 * and "longitude". Either boxed field can stay null when its key is missing. The fluent setters
 * build a value for a request. equals and hashCode compare both fields null-safely through
 * ObjectUtils, so two empty instances are equal. toString prints a block that an enclosing model
 * can nest through its own toIndentedString.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

/**
 * A position in decimal degrees, as the API sends and takes it. Both fields start null.
 */
public class Coordinates {
  @SerializedName("latitude")
  public Double latitude = null;
  @SerializedName("longitude")
  public Double longitude = null;

  /**
   * Setters return this so calls can chain, e.g. new Coordinates().latitude(lat).longitude(lng).
   */
  public Coordinates latitude(Double latitude) {
    this.latitude = latitude;
    return this;
  }

  public Coordinates longitude(Double longitude) {
    this.longitude = longitude;
    return this;
  }

  public Double getLatitude() {
    return latitude;
  }

  public Double getLongitude() {
    return longitude;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact class, so an instance of a subclass never equals a Coordinates.
    if ((o == null) || (Coordinates.class != o.getClass())) {
      return false;
    }
    Coordinates coordinates = (Coordinates)o;
    return (ObjectUtils.equals(this.latitude, coordinates.latitude)
    && ObjectUtils.equals(this.longitude, coordinates.longitude));
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCodeMulti(latitude, longitude);
  }

  public final String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, so a nested model's lines sit one level
    // deeper than its field name.
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Coordinates {\n");
    sb.append("    latitude: ").append(toIndentedString(latitude)).append("\n");
    sb.append("    longitude: ").append(toIndentedString(longitude)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}

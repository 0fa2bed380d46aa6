/*
 * Holds the country and state a geocache sits in, as five nullable public fields whose JSON keys
 * are fixed by Gson's SerializedName. Equality, hashing and the printed form all cover the same
 * five fields, each compared null-safely.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

 /**
 * Represents a Geocache international location
 **/
public class Location {
    @SerializedName("country")
    /**
    * The associated country
    **/
    public String country = null;

    @SerializedName("countryId")
    /**
    * The associated country identifier
    **/
    public Integer countryId = null;

    @SerializedName("countryCode")
    /**
    * The associated ISO country code
    **/
    public String countryCode = null;

    @SerializedName("state")
    /**
    * The associated state
    **/
    public String state = null;

    @SerializedName("stateId")
    /**
    * The associated state identifier
    **/
    public Integer stateId = null;


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact classes rather than using instanceof, so an instance of a subclass never
    // equals a Location.
    if (o == null || Location.class != o.getClass()) {
      return false;
    }
    Location location = (Location) o;
    // ObjectUtils.equals treats two nulls as equal, so two Locations with no fields set are equal.
    return ObjectUtils.equals(country, location.country) &&
        ObjectUtils.equals(countryId, location.countryId) &&
        ObjectUtils.equals(countryCode, location.countryCode) &&
        ObjectUtils.equals(state, location.state) &&
        ObjectUtils.equals(stateId, location.stateId);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, keeping equal objects' hashes equal. Any field
    // added to equals must also go here.
    return ObjectUtils.hashCodeMulti(country, countryId, countryCode, state, stateId);
  }

  public final String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Null prints as the text "null". Otherwise four spaces follow each newline, so a value "a\nb"
    // becomes "a\n    b" and stays indented under its label.
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    // Produces one "    name: value" line per field between "class Location {" and "}".
    StringBuilder sb = new StringBuilder("class Location {\n").append("    country: ");
    sb.append(toIndentedString(country)).append("\n");
    sb.append("    countryId: ").append(toIndentedString(countryId)).append("\n");
    sb.append("    countryCode: ").append(toIndentedString(countryCode)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    stateId: ").append(toIndentedString(stateId)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}

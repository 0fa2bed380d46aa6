/*
 * Request body for posting a geocache log, with seven public fields that start null and are named
 * in JSON by SerializedName. Fluent setters cover five of them and return the same object so calls
 * chain; type and updatedCoordinates are assigned directly on the field. equals, hashCode and
 * toString each cover all seven fields.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

 /**
 * a geocache log writing object.
 **/
public class PostGeocacheLog {
    @SerializedName("loggedDate")
    /**
    * Gets or sets the logged date text.
    **/
    public String loggedDate = null;

    @SerializedName("text")
    /**
    * Gets or sets the log text.
    **/
    public String text = null;

    @SerializedName("type")
    /**
    * Gets or sets the type.
    **/
    public String type = null;

    /**
     * Stored independently of the text field type; nothing here keeps the two in step, and each
     * takes part in equality on its own.
     */
    @SerializedName("geocacheLogType")
    public GeocacheLogType geocacheLogType = null;

    @SerializedName("updatedCoordinates")
    /**
    * Gets or sets the updated coordinates if any.
    **/
    public Coordinates updatedCoordinates = null;

    @SerializedName("geocacheCode")
    /**
    * Gets or sets the code of the geocache to log.
    **/
    public String geocacheCode = null;

    @SerializedName("usedFavoritePoint")
    /**
    * Gets or sets whether the user has used favorite point.
    **/
    public Boolean usedFavoritePoint = null;

  
    /**
     * Stores the argument, null included, and returns this, allowing new
     * PostGeocacheLog().geocacheCode(code).loggedDate(date).text(body). The other setters below
     * follow the same pattern.
     */
    public PostGeocacheLog loggedDate(String loggedDate) {
    this.loggedDate = loggedDate;
    return this;
    }

    public PostGeocacheLog text(String text) {
    this.text = text;
    return this;
    }

    public PostGeocacheLog geocacheLogType(GeocacheLogType geocacheLogType) {
    this.geocacheLogType = geocacheLogType;
    return this;
    }

    public PostGeocacheLog geocacheCode(String geocacheCode) {
    this.geocacheCode = geocacheCode;
    return this;
    }

    public PostGeocacheLog usedFavoritePoint(Boolean usedFavoritePoint) {
    this.usedFavoritePoint = usedFavoritePoint;
    return this;
    }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Exact class match, so subclasses never compare equal.
    if (o == null || PostGeocacheLog.class != o.getClass()) {
      return false;
    }
    PostGeocacheLog postGeocacheLog = (PostGeocacheLog) o;
    // Nested values such as updatedCoordinates are compared through their own equals, so this
    // result depends on how that type defines equality.
    return ObjectUtils.equals(loggedDate, postGeocacheLog.loggedDate) &&
        ObjectUtils.equals(text, postGeocacheLog.text) &&
        ObjectUtils.equals(type, postGeocacheLog.type) &&
        ObjectUtils.equals(geocacheLogType, postGeocacheLog.geocacheLogType) &&
        ObjectUtils.equals(updatedCoordinates, postGeocacheLog.updatedCoordinates) &&
        ObjectUtils.equals(geocacheCode, postGeocacheLog.geocacheCode) &&
        ObjectUtils.equals(usedFavoritePoint, postGeocacheLog.usedFavoritePoint);
  }

  @Override
  public int hashCode() {
    // Uses the same seven fields as equals, in the same order, so equal logs share a hash code.
    return ObjectUtils.hashCodeMulti(loggedDate, text, type, geocacheLogType, updatedCoordinates, geocacheCode, usedFavoritePoint);
  }

  public final String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Indents continuation lines by four spaces so a multi-line nested value, such as
    // updatedCoordinates, sits under its label. Null prints as "null".
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    // Builds one labelled line per field between the header and a closing brace.
    StringBuilder sb = new StringBuilder("class PostGeocacheLog {\n").append("    loggedDate: ");
    sb.append(toIndentedString(loggedDate)).append("\n");
    sb.append("    text: ").append(toIndentedString(text)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    geocacheLogType: ").append(toIndentedString(geocacheLogType)).append("\n");
    sb.append("    updatedCoordinates: ").append(toIndentedString(updatedCoordinates)).append("\n");
    sb.append("    geocacheCode: ").append(toIndentedString(geocacheCode)).append("\n");
    sb.append("    usedFavoritePoint: ").append(toIndentedString(usedFavoritePoint)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}

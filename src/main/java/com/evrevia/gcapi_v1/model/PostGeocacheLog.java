package com.evrevia.gcapi_v1.model;

import c.b.b.a.a_2;
import c.k.c.a.c_2;

 /**
 * a geocache log writing object.
 **/
public class PostGeocacheLog {
    @c_2("loggedDate")
    /**
    * Gets or sets the logged date text.
    **/
    public String loggedDate = null;

    @c_2("text")
    /**
    * Gets or sets the log text.
    **/
    public String text = null;

    /**
     * This type string and geocacheLogType below are separate fields, and both count in equals and
     * hashCode.
     */
    @c_2("type")
    /**
    * Gets or sets the type.
    **/
    public String type = null;

    @c_2("geocacheLogType")
    public GeocacheLogType geocacheLogType = null;

    /**
     * Null when no coordinates are being updated. Equality here relies on the equals of
     * Coordinates.
     */
    @c_2("updatedCoordinates")
    /**
    * Gets or sets the updated coordinates if any.
    **/
    public Coordinates updatedCoordinates = null;

    @c_2("geocacheCode")
    /**
    * Gets or sets the code of the geocache to log.
    **/
    public String geocacheCode = null;

    @c_2("usedFavoritePoint")
    /**
    * Gets or sets whether the user has used favorite point.
    **/
    public Boolean usedFavoritePoint = null;

  
    /**
     * Each setter returns this so a log can be built in one chained expression. Fields never set
     * stay null.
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
    if (o == null || PostGeocacheLog.class != o.getClass()) {
      return false;
    }
    PostGeocacheLog postGeocacheLog = (PostGeocacheLog) o;
    return l.a.a.b.c_2.a(loggedDate, postGeocacheLog.loggedDate) &&
        l.a.a.b.c_2.a(text, postGeocacheLog.text) &&
        l.a.a.b.c_2.a(type, postGeocacheLog.type) &&
        l.a.a.b.c_2.a(geocacheLogType, postGeocacheLog.geocacheLogType) &&
        l.a.a.b.c_2.a(updatedCoordinates, postGeocacheLog.updatedCoordinates) &&
        l.a.a.b.c_2.a(geocacheCode, postGeocacheLog.geocacheCode) &&
        l.a.a.b.c_2.a(usedFavoritePoint, postGeocacheLog.usedFavoritePoint);
  }

  @Override
  public int hashCode() {
    // Uses the same seven fields as equals, so change both together to keep equal objects hashing
    // alike.
    return l.a.a.b.c_2.a(loggedDate, text, type, geocacheLogType, updatedCoordinates, geocacheCode, usedFavoritePoint);
  }

  public final String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    StringBuilder sb = a_2.b("class PostGeocacheLog {\n", "    loggedDate: ");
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

package com.evrevia.gcapi_v1.model;

import c.b.b.a.a_2;
import c.k.c.a.c_2;

 /**
 * a trackable log writing object.
 **/
public class PostTrackableLog {
    @c_2("trackingNumber")
    /**
    * Gets or sets the tracking number.
    **/
    public String trackingNumber = null;

    @c_2("trackableCode")
    /**
    * Gets or sets the trackable code.
    **/
    public String trackableCode = null;

    @c_2("geocacheCode")
    /**
    * Gets or sets the code of the geocache to log.
    **/
    public String geocacheCode = null;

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
     * This is a flag only, and nothing in this class encodes text. ROT13 is its own inverse, so
     * encoding twice restores the original.
     */
    @c_2("isRot13Encoded")
    /**
    * Is Rot13 Encoded
    **/
    public Boolean isRot13Encoded = null;

    /**
     * A numeric type kept alongside trackableLogType. Both are compared in equals, so they must
     * agree for two logs to match.
     */
    @c_2("typeId")
    /**
    * Type of the log.
    **/
    public Integer typeId = null;

    @c_2("trackableLogType")
    public TrackableLogType trackableLogType = null;

    @c_2("coordinates")
    /**
    * coordinates for the log
    **/
    public Coordinates coordinates = null;

  
    /**
     * Setters return this for chaining. Unset fields, including trackableCode and coordinates,
     * stay null.
     */
    public PostTrackableLog trackingNumber(String trackingNumber) {
    this.trackingNumber = trackingNumber;
    return this;
    }

    public PostTrackableLog geocacheCode(String geocacheCode) {
    this.geocacheCode = geocacheCode;
    return this;
    }

    public PostTrackableLog loggedDate(String loggedDate) {
    this.loggedDate = loggedDate;
    return this;
    }

    public PostTrackableLog text(String text) {
    this.text = text;
    return this;
    }

    public PostTrackableLog trackableLogType(TrackableLogType trackableLogType) {
    this.trackableLogType = trackableLogType;
    return this;
    }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || PostTrackableLog.class != o.getClass()) {
      return false;
    }
    PostTrackableLog postTrackableLog = (PostTrackableLog) o;
    return l.a.a.b.c_2.a(trackingNumber, postTrackableLog.trackingNumber) &&
        l.a.a.b.c_2.a(trackableCode, postTrackableLog.trackableCode) &&
        l.a.a.b.c_2.a(geocacheCode, postTrackableLog.geocacheCode) &&
        l.a.a.b.c_2.a(loggedDate, postTrackableLog.loggedDate) &&
        l.a.a.b.c_2.a(text, postTrackableLog.text) &&
        l.a.a.b.c_2.a(isRot13Encoded, postTrackableLog.isRot13Encoded) &&
        l.a.a.b.c_2.a(typeId, postTrackableLog.typeId) &&
        l.a.a.b.c_2.a(trackableLogType, postTrackableLog.trackableLogType) &&
        l.a.a.b.c_2.a(coordinates, postTrackableLog.coordinates);
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields as equals. Add any new field to both so that equal logs hash
    // alike.
    return l.a.a.b.c_2.a(trackingNumber, trackableCode, geocacheCode, loggedDate, text, isRot13Encoded, typeId, trackableLogType, coordinates);
  }

  public final String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    StringBuilder sb = a_2.b("class PostTrackableLog {\n", "    trackingNumber: ");
    sb.append(toIndentedString(trackingNumber)).append("\n");
    sb.append("    trackableCode: ").append(toIndentedString(trackableCode)).append("\n");
    sb.append("    geocacheCode: ").append(toIndentedString(geocacheCode)).append("\n");
    sb.append("    loggedDate: ").append(toIndentedString(loggedDate)).append("\n");
    sb.append("    text: ").append(toIndentedString(text)).append("\n");
    sb.append("    isRot13Encoded: ").append(toIndentedString(isRot13Encoded)).append("\n");
    sb.append("    typeId: ").append(toIndentedString(typeId)).append("\n");
    sb.append("    trackableLogType: ").append(toIndentedString(trackableLogType)).append("\n");
    sb.append("    coordinates: ").append(toIndentedString(coordinates)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}

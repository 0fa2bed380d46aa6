/*
 * Request body for logging a trackable, holding nine public fields that stay null until set.
 * Fluent setters cover trackingNumber, geocacheCode, loggedDate, text and trackableLogType;
 * trackableCode, isRot13Encoded, typeId and coordinates are assigned directly. typeId and
 * trackableLogType both describe the kind of log but are stored separately, and nothing here
 * reconciles them. Equality, hashing and printing cover all nine fields.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

 /**
 * a trackable log writing object.
 **/
public class PostTrackableLog {
    @SerializedName("trackingNumber")
    /**
    * Gets or sets the tracking number.
    **/
    public String trackingNumber = null;

    @SerializedName("trackableCode")
    /**
    * Gets or sets the trackable code.
    **/
    public String trackableCode = null;

    @SerializedName("geocacheCode")
    /**
    * Gets or sets the code of the geocache to log.
    **/
    public String geocacheCode = null;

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

    /**
     * Only a flag carried with the request; nothing here changes text according to it.
     */
    @SerializedName("isRot13Encoded")
    /**
    * Is Rot13 Encoded
    **/
    public Boolean isRot13Encoded = null;

    @SerializedName("typeId")
    /**
    * Type of the log.
    **/
    public Integer typeId = null;

    /**
     * Set by the trackableLogType setter, which leaves the numeric typeId untouched.
     */
    @SerializedName("trackableLogType")
    public TrackableLogType trackableLogType = null;

    @SerializedName("coordinates")
    /**
    * coordinates for the log
    **/
    public Coordinates coordinates = null;

  
    /**
     * Stores the argument and returns this for chaining, e.g. new
     * PostTrackableLog().trackingNumber(num).geocacheCode(code).text(body).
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
    // The check is on the exact class, so subclass instances never equal this class.
    if (o == null || PostTrackableLog.class != o.getClass()) {
      return false;
    }
    PostTrackableLog postTrackableLog = (PostTrackableLog) o;
    // Compares all nine fields null-safely; coordinates and trackableLogType rely on their own
    // types' equals.
    return ObjectUtils.equals(trackingNumber, postTrackableLog.trackingNumber) &&
        ObjectUtils.equals(trackableCode, postTrackableLog.trackableCode) &&
        ObjectUtils.equals(geocacheCode, postTrackableLog.geocacheCode) &&
        ObjectUtils.equals(loggedDate, postTrackableLog.loggedDate) &&
        ObjectUtils.equals(text, postTrackableLog.text) &&
        ObjectUtils.equals(isRot13Encoded, postTrackableLog.isRot13Encoded) &&
        ObjectUtils.equals(typeId, postTrackableLog.typeId) &&
        ObjectUtils.equals(trackableLogType, postTrackableLog.trackableLogType) &&
        ObjectUtils.equals(coordinates, postTrackableLog.coordinates);
  }

  @Override
  public int hashCode() {
    // Uses the same nine fields as equals, so equal logs hash equal.
    return ObjectUtils.hashCodeMulti(trackingNumber, trackableCode, geocacheCode, loggedDate, text, isRot13Encoded, typeId, trackableLogType, coordinates);
  }

  public final String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Null prints as "null". Other values get four spaces after each newline so a nested
    // coordinates block stays indented.
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    // Emits a header, one labelled line per field, then a closing brace.
    StringBuilder sb = new StringBuilder("class PostTrackableLog {\n").append("    trackingNumber: ");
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

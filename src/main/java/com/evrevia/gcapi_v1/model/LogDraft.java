package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;
import org.apache.commons.lang3.ObjectUtils;

 /**
 * Represents a Geocache log draft
 **/
public class LogDraft {
    @SerializedName("referenceCode")
    /**
    * The associated unique short reference code
    **/
    public String referenceCode = null;

    @SerializedName("imageCount")
    /**
    * The count of images that are associated
    **/
    public Integer imageCount = null;

    @SerializedName("guid")
    /**
    * The associated unique global identifier (GUID)
    **/
    public UUID guid = null;

    @SerializedName("geocacheCode")
    /**
    * The associated Geocache code
    **/
    public String geocacheCode = null;

    @SerializedName("logType")
    /**
    * The associated log type
    **/
    public String logType = null;

    /**
     * Kept alongside the plain logType string. Both take part in equals and hashCode, so two
     * drafts that differ only in one of them are unequal.
     */
    @SerializedName("geocacheLogType")
    public GeocacheLogType geocacheLogType = null;

    @SerializedName("note")
    /**
    * The associated note
    **/
    public String note = null;

    /**
     * Dates are kept as strings and never parsed here, so their format is whatever the JSON
     * carries.
     */
    @SerializedName("loggedDateUtc")
    /**
    * The logged date (in UTC)
    **/
    public String loggedDateUtc = null;

    @SerializedName("loggedDate")
    /**
    * The logged date
    **/
    public String loggedDate = null;

    @SerializedName("useFavoritePoint")
    /**
    * Whether a favorite point is used
    **/
    public Boolean useFavoritePoint = null;

    @SerializedName("geocacheName")
    /**
    * The associated Geocache name
    **/
    public String geocacheName = null;

  
  /**
   * The associated unique short reference code
   * @return referenceCode
  **/
  public String getReferenceCode() {
    return referenceCode;
  }

    /**
   * The associated Geocache code
   * @return geocacheCode
  **/
  public String getGeocacheCode() {
    return geocacheCode;
  }

    /**
   * Get geocacheLogType
   * @return geocacheLogType
  **/
  public GeocacheLogType getGeocacheLogType() {
    return geocacheLogType;
  }

    /**
   * The associated note
   * @return note
  **/
  public String getNote() {
    return note;
  }

    /**
   * The logged date (in UTC)
   * @return loggedDateUtc
  **/
  public String getLoggedDateUtc() {
    return loggedDateUtc;
  }

    /**
   * Whether a favorite point is used
   * @return useFavoritePoint
  **/
  public Boolean isUseFavoritePoint() {
    // Returns the boxed value, which stays null when the field is absent. Unboxing it straight
    // into a boolean throws NullPointerException.
    return useFavoritePoint;
  }

    /**
   * The associated Geocache name
   * @return geocacheName
  **/
  public String getGeocacheName() {
    return geocacheName;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Exact class comparison means a subclass instance is never equal to a plain LogDraft.
    if (o == null || LogDraft.class != o.getClass()) {
      return false;
    }
    LogDraft logDraft = (LogDraft) o;
    return ObjectUtils.equals(referenceCode, logDraft.referenceCode) &&
        ObjectUtils.equals(imageCount, logDraft.imageCount) &&
        ObjectUtils.equals(guid, logDraft.guid) &&
        ObjectUtils.equals(geocacheCode, logDraft.geocacheCode) &&
        ObjectUtils.equals(logType, logDraft.logType) &&
        ObjectUtils.equals(geocacheLogType, logDraft.geocacheLogType) &&
        ObjectUtils.equals(note, logDraft.note) &&
        ObjectUtils.equals(loggedDateUtc, logDraft.loggedDateUtc) &&
        ObjectUtils.equals(loggedDate, logDraft.loggedDate) &&
        ObjectUtils.equals(useFavoritePoint, logDraft.useFavoritePoint) &&
        ObjectUtils.equals(geocacheName, logDraft.geocacheName);
  }

  @Override
  public int hashCode() {
    // Hashes the same eleven fields that equals compares. Keep both lists in step, or equal drafts
    // may hash differently.
    return ObjectUtils.hashCodeMulti(referenceCode, imageCount, guid, geocacheCode, logType, geocacheLogType, note, loggedDateUtc, loggedDate, useFavoritePoint, geocacheName);
  }

  public final String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Continuation lines get four spaces so nested values stay aligned inside the outer block, and
    // null prints as "null".
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("class LogDraft {\n").append("    referenceCode: ");
    sb.append(toIndentedString(referenceCode)).append("\n");
    sb.append("    imageCount: ").append(toIndentedString(imageCount)).append("\n");
    sb.append("    guid: ").append(toIndentedString(guid)).append("\n");
    sb.append("    geocacheCode: ").append(toIndentedString(geocacheCode)).append("\n");
    sb.append("    logType: ").append(toIndentedString(logType)).append("\n");
    sb.append("    geocacheLogType: ").append(toIndentedString(geocacheLogType)).append("\n");
    sb.append("    note: ").append(toIndentedString(note)).append("\n");
    sb.append("    loggedDateUtc: ").append(toIndentedString(loggedDateUtc)).append("\n");
    sb.append("    loggedDate: ").append(toIndentedString(loggedDate)).append("\n");
    sb.append("    useFavoritePoint: ").append(toIndentedString(useFavoritePoint)).append("\n");
    sb.append("    geocacheName: ").append(toIndentedString(geocacheName)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}

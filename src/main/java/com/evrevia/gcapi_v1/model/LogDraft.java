package com.evrevia.gcapi_v1.model;

import c.b.b.a.a_2;
import c.k.c.a.c_2;

import java.util.UUID;

 /**
 * Represents a Geocache log draft
 **/
public class LogDraft {
    @c_2("referenceCode")
    /**
    * The associated unique short reference code
    **/
    public String referenceCode = null;

    @c_2("imageCount")
    /**
    * The count of images that are associated
    **/
    public Integer imageCount = null;

    @c_2("guid")
    /**
    * The associated unique global identifier (GUID)
    **/
    public UUID guid = null;

    @c_2("geocacheCode")
    /**
    * The associated Geocache code
    **/
    public String geocacheCode = null;

    @c_2("logType")
    /**
    * The associated log type
    **/
    public String logType = null;

    /**
     * Kept alongside the plain logType string. Both take part in equals and hashCode, so two
     * drafts that differ only in one of them are unequal.
     */
    @c_2("geocacheLogType")
    public GeocacheLogType geocacheLogType = null;

    @c_2("note")
    /**
    * The associated note
    **/
    public String note = null;

    /**
     * Dates are kept as strings and never parsed here, so their format is whatever the JSON
     * carries.
     */
    @c_2("loggedDateUtc")
    /**
    * The logged date (in UTC)
    **/
    public String loggedDateUtc = null;

    @c_2("loggedDate")
    /**
    * The logged date
    **/
    public String loggedDate = null;

    @c_2("useFavoritePoint")
    /**
    * Whether a favorite point is used
    **/
    public Boolean useFavoritePoint = null;

    @c_2("geocacheName")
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
    return l.a.a.b.c_2.a(referenceCode, logDraft.referenceCode) &&
        l.a.a.b.c_2.a(imageCount, logDraft.imageCount) &&
        l.a.a.b.c_2.a(guid, logDraft.guid) &&
        l.a.a.b.c_2.a(geocacheCode, logDraft.geocacheCode) &&
        l.a.a.b.c_2.a(logType, logDraft.logType) &&
        l.a.a.b.c_2.a(geocacheLogType, logDraft.geocacheLogType) &&
        l.a.a.b.c_2.a(note, logDraft.note) &&
        l.a.a.b.c_2.a(loggedDateUtc, logDraft.loggedDateUtc) &&
        l.a.a.b.c_2.a(loggedDate, logDraft.loggedDate) &&
        l.a.a.b.c_2.a(useFavoritePoint, logDraft.useFavoritePoint) &&
        l.a.a.b.c_2.a(geocacheName, logDraft.geocacheName);
  }

  @Override
  public int hashCode() {
    // Hashes the same eleven fields that equals compares. Keep both lists in step, or equal drafts
    // may hash differently.
    return l.a.a.b.c_2.a(referenceCode, imageCount, guid, geocacheCode, logType, geocacheLogType, note, loggedDateUtc, loggedDate, useFavoritePoint, geocacheName);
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
    StringBuilder sb = a_2.b("class LogDraft {\n", "    referenceCode: ");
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

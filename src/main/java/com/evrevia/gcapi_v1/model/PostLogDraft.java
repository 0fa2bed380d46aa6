/*
 * Request body for writing a log draft, with eight public fields left null until set. Chaining
 * setters exist for geocacheCode, geocacheLogType, note, loggedDateUtc and useFavoritePoint; guid,
 * logType and loggedDate are assigned directly. The two dates and the two log-type fields are
 * stored side by side with no conversion or syncing between them. All eight fields drive equals,
 * hashCode and toString.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;
import org.apache.commons.lang3.ObjectUtils;

 /**
 * a Geocache log draft writing object.
 **/
public class PostLogDraft {
    /**
     * Set directly on the field, since no fluent setter covers it.
     */
    @SerializedName("guid")
    /**
    * Gets or sets the unique global identifier (GUID) on client.
    **/
    public UUID guid = null;

    @SerializedName("geocacheCode")
    /**
    * Gets or sets code of associated geocache.
    **/
    public String geocacheCode = null;

    @SerializedName("logType")
    /**
    * Gets or sets the log type.
    **/
    public String logType = null;

    /**
     * Kept apart from the string logType; the setter below fills only this field and leaves
     * logType as it was.
     */
    @SerializedName("geocacheLogType")
    public GeocacheLogType geocacheLogType = null;

    @SerializedName("note")
    /**
    * Gets or sets note.
    **/
    public String note = null;

    @SerializedName("loggedDateUtc")
    /**
    * Gets or sets loggedDate in UTC
    **/
    public String loggedDateUtc = null;

    /**
     * Independent of loggedDateUtc: calling loggedDateUtc(...) leaves this local-time field
     * unchanged.
     */
    @SerializedName("loggedDate")
    /**
    * Gets or sets loggedDate in localtime
    **/
    public String loggedDate = null;

    @SerializedName("useFavoritePoint")
    /**
    * Gets or sets useFavoritePoint
    **/
    public Boolean useFavoritePoint = null;

  
    /**
     * Stores the argument, null included, and returns this, so a draft builds in one chain such as
     * new PostLogDraft().geocacheCode(code).note(text).useFavoritePoint(true).
     */
    public PostLogDraft geocacheCode(String geocacheCode) {
    this.geocacheCode = geocacheCode;
    return this;
    }

    public PostLogDraft geocacheLogType(GeocacheLogType geocacheLogType) {
    this.geocacheLogType = geocacheLogType;
    return this;
    }

    public PostLogDraft note(String note) {
    this.note = note;
    return this;
    }

    public PostLogDraft loggedDateUtc(String loggedDateUtc) {
    this.loggedDateUtc = loggedDateUtc;
    return this;
    }

    public PostLogDraft useFavoritePoint(Boolean useFavoritePoint) {
    this.useFavoritePoint = useFavoritePoint;
    return this;
    }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The exact class check keeps subclass instances unequal.
    if (o == null || PostLogDraft.class != o.getClass()) {
      return false;
    }
    PostLogDraft postLogDraft = (PostLogDraft) o;
    // Null-safe across all eight fields, so two drafts that differ only in guid are unequal.
    return ObjectUtils.equals(guid, postLogDraft.guid) &&
        ObjectUtils.equals(geocacheCode, postLogDraft.geocacheCode) &&
        ObjectUtils.equals(logType, postLogDraft.logType) &&
        ObjectUtils.equals(geocacheLogType, postLogDraft.geocacheLogType) &&
        ObjectUtils.equals(note, postLogDraft.note) &&
        ObjectUtils.equals(loggedDateUtc, postLogDraft.loggedDateUtc) &&
        ObjectUtils.equals(loggedDate, postLogDraft.loggedDate) &&
        ObjectUtils.equals(useFavoritePoint, postLogDraft.useFavoritePoint);
  }

  @Override
  public int hashCode() {
    // Mirrors the fields of equals so equal drafts hash alike.
    return ObjectUtils.hashCodeMulti(guid, geocacheCode, logType, geocacheLogType, note, loggedDateUtc, loggedDate, useFavoritePoint);
  }

  public final String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Four spaces after each newline keep nested multi-line values aligned. Null prints as "null".
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    // One labelled line per field, guid first.
    StringBuilder sb = new StringBuilder("class PostLogDraft {\n").append("    guid: ");
    sb.append(toIndentedString(guid)).append("\n");
    sb.append("    geocacheCode: ").append(toIndentedString(geocacheCode)).append("\n");
    sb.append("    logType: ").append(toIndentedString(logType)).append("\n");
    sb.append("    geocacheLogType: ").append(toIndentedString(geocacheLogType)).append("\n");
    sb.append("    note: ").append(toIndentedString(note)).append("\n");
    sb.append("    loggedDateUtc: ").append(toIndentedString(loggedDateUtc)).append("\n");
    sb.append("    loggedDate: ").append(toIndentedString(loggedDate)).append("\n");
    sb.append("    useFavoritePoint: ").append(toIndentedString(useFavoritePoint)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}

package com.evrevia.gcapi_v1.model;

import c.b.b.a.a_2;
import c.k.c.a.c_2;

import java.util.UUID;

 /**
 * a Geocache log draft writing object.
 **/
public class PostLogDraft {
    /**
     * Set on the client. It takes part in equals, so two drafts with the same content but
     * different guids are unequal.
     */
    @c_2("guid")
    /**
    * Gets or sets the unique global identifier (GUID) on client.
    **/
    public UUID guid = null;

    @c_2("geocacheCode")
    /**
    * Gets or sets code of associated geocache.
    **/
    public String geocacheCode = null;

    @c_2("logType")
    /**
    * Gets or sets the log type.
    **/
    public String logType = null;

    @c_2("geocacheLogType")
    public GeocacheLogType geocacheLogType = null;

    @c_2("note")
    /**
    * Gets or sets note.
    **/
    public String note = null;

    @c_2("loggedDateUtc")
    /**
    * Gets or sets loggedDate in UTC
    **/
    public String loggedDateUtc = null;

    /**
     * This is the local-time counterpart of loggedDateUtc. Both are plain strings and are compared
     * separately in equals.
     */
    @c_2("loggedDate")
    /**
    * Gets or sets loggedDate in localtime
    **/
    public String loggedDate = null;

    @c_2("useFavoritePoint")
    /**
    * Gets or sets useFavoritePoint
    **/
    public Boolean useFavoritePoint = null;

  
    /**
     * Setters return this for chaining, and any field not set remains null.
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
    if (o == null || PostLogDraft.class != o.getClass()) {
      return false;
    }
    PostLogDraft postLogDraft = (PostLogDraft) o;
    return l.a.a.b.c_2.a(guid, postLogDraft.guid) &&
        l.a.a.b.c_2.a(geocacheCode, postLogDraft.geocacheCode) &&
        l.a.a.b.c_2.a(logType, postLogDraft.logType) &&
        l.a.a.b.c_2.a(geocacheLogType, postLogDraft.geocacheLogType) &&
        l.a.a.b.c_2.a(note, postLogDraft.note) &&
        l.a.a.b.c_2.a(loggedDateUtc, postLogDraft.loggedDateUtc) &&
        l.a.a.b.c_2.a(loggedDate, postLogDraft.loggedDate) &&
        l.a.a.b.c_2.a(useFavoritePoint, postLogDraft.useFavoritePoint);
  }

  @Override
  public int hashCode() {
    // Covers the same eight fields as equals, guid included. A field added to one must go into the
    // other.
    return l.a.a.b.c_2.a(guid, geocacheCode, logType, geocacheLogType, note, loggedDateUtc, loggedDate, useFavoritePoint);
  }

  public final String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    StringBuilder sb = a_2.b("class PostLogDraft {\n", "    guid: ");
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

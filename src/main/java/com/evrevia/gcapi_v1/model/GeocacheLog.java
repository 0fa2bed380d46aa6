package com.evrevia.gcapi_v1.model;

import c.k.c.a.c_2;

import java.util.List;

/**
 * A single log entry. All fields start null. imageCount, isEncoded, isArchived and
 * usedFavoritePoint are boxed, so unboxing one while it is unset throws NullPointerException.
 */
public class GeocacheLog {
  @c_2(value = "referenceCode")
  public String referenceCode = null;
  @c_2(value = "ownerCode")
  public String ownerCode = null;
  @c_2(value = "owner")
  public User owner = null;
  @c_2(value = "imageCount")
  public Integer imageCount = null;
  @c_2(value = "isEncoded")
  public Boolean isEncoded = null;
  @c_2(value = "isArchived")
  public Boolean isArchived = null;
  @c_2(value = "images")
  public List<Image> images = null;
  @c_2(value = "url")
  public String url = null;
  @c_2(value = "geocacheName")
  public String geocacheName = null;
  @c_2(value = "ianaTimezoneId")
  public String ianaTimezoneId = null;
  @c_2(value = "loggedDate")
  public String loggedDate = null;
  @c_2(value = "text")
  public String text = null;
  @c_2(value = "type")
  public String type = null;
  @c_2(value = "geocacheLogType")
  public GeocacheLogType geocacheLogType = null;
  @c_2(value = "updatedCoordinates")
  public Coordinates updatedCoordinates = null;
  @c_2(value = "geocacheCode")
  public String geocacheCode = null;
  @c_2(value = "usedFavoritePoint")
  public Boolean usedFavoritePoint = null;
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Because of the getClass comparison, a subclass instance is never equal to a GeocacheLog.
    if ((o == null) || (GeocacheLog.class != o.getClass())) {
      return false;
    }
    GeocacheLog geocacheLog = (GeocacheLog)o;
    // All seventeen fields take part, including owner, images and updatedCoordinates. This must
    // list the same fields as hashCode.
    return (l.a.a.b.c_2.a(this.referenceCode, geocacheLog.referenceCode)
    && l.a.a.b.c_2.a(this.ownerCode, geocacheLog.ownerCode)
    && l.a.a.b.c_2.a(this.owner, geocacheLog.owner)
    && l.a.a.b.c_2.a(this.imageCount, geocacheLog.imageCount)
    && l.a.a.b.c_2.a(this.isEncoded, geocacheLog.isEncoded)
    && l.a.a.b.c_2.a(this.isArchived, geocacheLog.isArchived)
    && l.a.a.b.c_2.a(this.images, geocacheLog.images)
    && l.a.a.b.c_2.a(this.url, geocacheLog.url)
    && l.a.a.b.c_2.a(this.geocacheName, geocacheLog.geocacheName)
    && l.a.a.b.c_2.a(this.ianaTimezoneId, geocacheLog.ianaTimezoneId)
    && l.a.a.b.c_2.a(this.loggedDate, geocacheLog.loggedDate)
    && l.a.a.b.c_2.a(this.text, geocacheLog.text)
    && l.a.a.b.c_2.a(this.type, geocacheLog.type)
    && l.a.a.b.c_2.a(this.geocacheLogType, geocacheLog.geocacheLogType)
    && l.a.a.b.c_2.a(this.updatedCoordinates, geocacheLog.updatedCoordinates)
    && l.a.a.b.c_2.a(this.geocacheCode, geocacheLog.geocacheCode)
    && l.a.a.b.c_2.a(this.usedFavoritePoint, geocacheLog.usedFavoritePoint));
  }
  /**
   * The log's unique referenceCode.
  **/
  public String getReferenceCode() {
    return referenceCode;
  }
  /**
   * The user who logged the log.
  **/
  public User getOwner() {
    return owner;
  }
  /**
   * The date of the log.
  **/
  public String getLoggedDate() {
    return loggedDate;
  }
  /**
   * The user-input text of the log
  **/
  public String getText() {
    return text;
  }
  /**
   * The type of log
  **/
  public GeocacheLogType getGeocacheLogType() {
    return geocacheLogType;
  }
  /**
   * Returns the stored list itself, not a copy. Changes the caller makes show up in this log and
   * in its equals and hashCode.
   */
  public List<Image> getImages() {
    return images;
  }
  public String getIanaTimezoneId() {
    return ianaTimezoneId;
  }
  public void setOwner(User owner) {
    this.owner = owner;
  }
  public void setGeocacheLogType(GeocacheLogType geocacheLogType) {
    this.geocacheLogType = geocacheLogType;
  }
  public void setIanaTimezoneId(String ianaTimezoneId) {
    this.ianaTimezoneId = ianaTimezoneId;
  }
  public void setLoggedDate(String loggedDate) {
    this.loggedDate = loggedDate;
  }
  public void setText(String text) {
    this.text = text;
  }
  /**
   * Keeps the caller's list reference, so later changes to that list also change this log.
   */
  public void setImages(List<Image> images) {
    this.images = images;
  }
  public void setReferenceCode(String referenceCode) {
    this.referenceCode = referenceCode;
  }
  @Override
  public int hashCode() {
    // Same seventeen fields as equals, in the same order. Keep both in step when a field is added
    // or removed.
    return l.a.a.b.c_2.a(referenceCode, ownerCode, owner, imageCount, isEncoded, isArchived,
      images, url, geocacheName, ianaTimezoneId, loggedDate, text, type, geocacheLogType,
      updatedCoordinates, geocacheCode, usedFavoritePoint);
  }
  /**
   * Sets the code of the geocache this log belongs to.
   *
   * @param geocacheCode - code of the geocache
   */
  public void setGeocacheCode(String geocacheCode) {
    this.geocacheCode = geocacheCode;
  }
  /**
   * Indents continuation lines by four spaces. This matters for values such as images, whose Image
   * elements print over several lines. Null prints as "null".
   */
  public final String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    // One labelled line per field, in declaration order.
    stringBuilder.append("class GeocacheLog {\n");
    stringBuilder.append("    referenceCode: ").append(toIndentedString(referenceCode))
      .append("\n");
    stringBuilder.append("    ownerCode: ").append(toIndentedString(ownerCode)).append("\n");
    stringBuilder.append("    owner: ").append(toIndentedString(owner)).append("\n");
    stringBuilder.append("    imageCount: ").append(toIndentedString(imageCount)).append("\n");
    stringBuilder.append("    isEncoded: ").append(toIndentedString(isEncoded)).append("\n");
    stringBuilder.append("    isArchived: ").append(toIndentedString(isArchived)).append("\n");
    stringBuilder.append("    images: ").append(toIndentedString(images)).append("\n");
    stringBuilder.append("    url: ").append(toIndentedString(url)).append("\n");
    stringBuilder.append("    geocacheName: ").append(toIndentedString(geocacheName))
      .append("\n");
    stringBuilder.append("    ianaTimezoneId: ").append(toIndentedString(ianaTimezoneId))
      .append("\n");
    stringBuilder.append("    loggedDate: ").append(toIndentedString(loggedDate))
      .append("\n");
    stringBuilder.append("    text: ").append(toIndentedString(text)).append("\n");
    stringBuilder.append("    type: ").append(toIndentedString(type)).append("\n");
    stringBuilder.append("    geocacheLogType: ").append(toIndentedString(geocacheLogType))
      .append("\n");
    stringBuilder.append("    updatedCoordinates: ")
      .append(toIndentedString(updatedCoordinates)).append("\n");
    stringBuilder.append("    geocacheCode: ").append(toIndentedString(geocacheCode))
      .append("\n");
    stringBuilder.append("    usedFavoritePoint: ")
      .append(toIndentedString(
      usedFavoritePoint)).append("\n");
    stringBuilder.append("}");
    return stringBuilder.toString();
  }
}

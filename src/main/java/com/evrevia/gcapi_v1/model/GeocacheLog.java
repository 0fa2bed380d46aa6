/*
 * Holds one log entry that Gson maps from JSON keys to public fields, including nested objects for
 * the owner, the log type and the updated coordinates, and a list of images. All fields start
 * null, and only some have getters or setters. The setters only assign, so callers can fill in or
 * overwrite parts of a log after parsing. equals and hashCode cover the same seventeen fields.
 * toString lists all of them and hands nested values to their own toString.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import org.apache.commons.lang3.ObjectUtils;

public class GeocacheLog {
  @SerializedName(value = "referenceCode")
  public String referenceCode = null;
  @SerializedName(value = "ownerCode")
  public String ownerCode = null;
  @SerializedName(value = "owner")
  public User owner = null;
  /**
   * Read from its own JSON key; nothing here keeps it in step with the size of images.
   */
  @SerializedName(value = "imageCount")
  public Integer imageCount = null;
  @SerializedName(value = "isEncoded")
  public Boolean isEncoded = null;
  @SerializedName(value = "isArchived")
  public Boolean isArchived = null;
  /**
   * equals compares this list element by element in order, so two logs holding the same images in
   * a different order are unequal.
   */
  @SerializedName(value = "images")
  public List<Image> images = null;
  @SerializedName(value = "url")
  public String url = null;
  @SerializedName(value = "geocacheName")
  public String geocacheName = null;
  @SerializedName(value = "ianaTimezoneId")
  public String ianaTimezoneId = null;
  /**
   * Kept as the raw JSON string. Like ianaTimezoneId it is carried as given, so this class does no
   * date parsing and no timezone conversion.
   */
  @SerializedName(value = "loggedDate")
  public String loggedDate = null;
  @SerializedName(value = "text")
  public String text = null;
  @SerializedName(value = "type")
  public String type = null;
  @SerializedName(value = "geocacheLogType")
  public GeocacheLogType geocacheLogType = null;
  @SerializedName(value = "updatedCoordinates")
  public Coordinates updatedCoordinates = null;
  @SerializedName(value = "geocacheCode")
  public String geocacheCode = null;
  @SerializedName(value = "usedFavoritePoint")
  public Boolean usedFavoritePoint = null;
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // An exact class check, so an instance of a subclass never equals a GeocacheLog and equals
    // stays symmetric.
    if ((o == null) || (GeocacheLog.class != o.getClass())) {
      return false;
    }
    GeocacheLog geocacheLog = (GeocacheLog)o;
    // Nested values such as owner, geocacheLogType and updatedCoordinates are compared through
    // their own equals, so two logs are only as equal as those types define. A null on both sides
    // of a field counts as a match.
    return (ObjectUtils.equals(this.referenceCode, geocacheLog.referenceCode)
    && ObjectUtils.equals(this.ownerCode, geocacheLog.ownerCode)
    && ObjectUtils.equals(this.owner, geocacheLog.owner)
    && ObjectUtils.equals(this.imageCount, geocacheLog.imageCount)
    && ObjectUtils.equals(this.isEncoded, geocacheLog.isEncoded)
    && ObjectUtils.equals(this.isArchived, geocacheLog.isArchived)
    && ObjectUtils.equals(this.images, geocacheLog.images)
    && ObjectUtils.equals(this.url, geocacheLog.url)
    && ObjectUtils.equals(this.geocacheName, geocacheLog.geocacheName)
    && ObjectUtils.equals(this.ianaTimezoneId, geocacheLog.ianaTimezoneId)
    && ObjectUtils.equals(this.loggedDate, geocacheLog.loggedDate)
    && ObjectUtils.equals(this.text, geocacheLog.text)
    && ObjectUtils.equals(this.type, geocacheLog.type)
    && ObjectUtils.equals(this.geocacheLogType, geocacheLog.geocacheLogType)
    && ObjectUtils.equals(this.updatedCoordinates, geocacheLog.updatedCoordinates)
    && ObjectUtils.equals(this.geocacheCode, geocacheLog.geocacheCode)
    && ObjectUtils.equals(this.usedFavoritePoint, geocacheLog.usedFavoritePoint));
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
  public List<Image> getImages() {
    return images;
  }
  public String getIanaTimezoneId() {
    return ianaTimezoneId;
  }
  /**
   * Any setter changes the result of hashCode, so a log must not be changed while it is an element
   * of a hash-based set or a key in a hash-based map.
   */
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
   * Stores the caller's list reference itself, so later changes the caller makes to that list show
   * up in this log and in its equals and hashCode.
   */
  public void setImages(List<Image> images) {
    this.images = images;
  }
  public void setReferenceCode(String referenceCode) {
    this.referenceCode = referenceCode;
  }
  @Override
  public int hashCode() {
    // Must list the same seventeen fields that equals compares; nulls add zero to the combined
    // hash.
    return ObjectUtils.hashCodeMulti(referenceCode, ownerCode, owner, imageCount, isEncoded, isArchived,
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
  public final String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // A value whose text is "A\nB" prints as "A\n    B", so the lines of a nested object's output
    // stay indented under its field name.
    return o.toString().replace("\n", "\n    ");
  }
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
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

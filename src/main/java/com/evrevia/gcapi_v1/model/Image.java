/*
 * Holds one image record that Gson maps from JSON keys: owner and reference codes, three URL
 * variants, two date strings, a description and a UUID guid. Only the description, reference code
 * and URL have getters; the other fields are read through their public fields. equals and hashCode
 * cover the same nine fields, and toString lists all of them on separate lines.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;
import org.apache.commons.lang3.ObjectUtils;

public class Image {
  @SerializedName(value = "ownerCode")
  public String ownerCode = null;

  @SerializedName(value = "url")
  public String url = null;

  @SerializedName(value = "thumbnailUrl")
  public String thumbnailUrl = null;

  @SerializedName(value = "largeUrl")
  public String largeUrl = null;

  @SerializedName(value = "referenceCode")
  public String referenceCode = null;

  @SerializedName(value = "createdDate")
  public String createdDate = null;

  @SerializedName(value = "capturedDate")
  public String capturedDate = null;

  @SerializedName(value = "description")
  public String description = null;

  /**
   * Held as a java.util.UUID, so equals compares its value and toString prints its hyphenated
   * form.
   */
  @SerializedName(value = "guid")
  public UUID guid = null;

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // An exact class check, so an instance of a subclass never equals an Image.
    if ((o == null) || (Image.class != o.getClass())) {
      return false;
    }
    Image image = (Image)o;
    // Every URL variant and both dates count, so two records that differ only in thumbnailUrl are
    // unequal.
    return (ObjectUtils.equals(this.ownerCode, image.ownerCode)
    && ObjectUtils.equals(this.url, image.url)
    && ObjectUtils.equals(this.thumbnailUrl, image.thumbnailUrl)
    && ObjectUtils.equals(this.largeUrl, image.largeUrl)
    && ObjectUtils.equals(this.referenceCode, image.referenceCode)
    && ObjectUtils.equals(this.createdDate, image.createdDate)
    && ObjectUtils.equals(this.capturedDate, image.capturedDate)
    && ObjectUtils.equals(this.description, image.description)
    && ObjectUtils.equals(this.guid, image.guid));
  }
  /**
   * description of the image
  **/
  public String getDescription() {
    return description;
  }
  /**
   * Unique reference code to this image.
  **/
  public String getReferenceCode() {
    return referenceCode;
  }
  /**
   * URL of the Image
  **/
  public String getUrl() {
    return url;
  }
  @Override
  public int hashCode() {
    // Must list the same nine fields as equals, in any order, so equal images hash alike; nulls
    // add zero.
    return ObjectUtils.hashCodeMulti(ownerCode, url, thumbnailUrl, largeUrl, referenceCode, createdDate,
      capturedDate, description, guid);
  }
  public final String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("class Image {\n");
    stringBuilder.append("    ownerCode: ").append(toIndentedString(ownerCode))
      .append("\n");
    stringBuilder.append("    url: ").append(toIndentedString(url)).append("\n");
    stringBuilder.append("    thumbnailUrl: ").append(toIndentedString(thumbnailUrl))
      .append("\n");
    stringBuilder.append("    largeUrl: ").append(toIndentedString(largeUrl)).append("\n");
    stringBuilder.append("    referenceCode: ").append(toIndentedString(referenceCode))
      .append("\n");
    stringBuilder.append("    createdDate: ").append(toIndentedString(createdDate))
      .append("\n");
    stringBuilder.append("    capturedDate: ").append(toIndentedString(capturedDate))
      .append("\n");
    stringBuilder.append("    description: ").append(toIndentedString(description))
      .append("\n");
    stringBuilder.append("    guid: ").append(toIndentedString(guid)).append("\n");
    stringBuilder.append("}");
    return stringBuilder.toString();
  }
}

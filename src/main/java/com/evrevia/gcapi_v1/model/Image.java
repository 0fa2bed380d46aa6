package com.evrevia.gcapi_v1.model;

import c.k.c.a.c_2;

import java.util.UUID;

/**
 * Image metadata. guid is held as a java.util.UUID rather than a String, and it takes part in
 * equals and hashCode as a UUID.
 */
public class Image {
  @c_2(value = "ownerCode")
  public String ownerCode = null;

  @c_2(value = "url")
  public String url = null;

  @c_2(value = "thumbnailUrl")
  public String thumbnailUrl = null;

  @c_2(value = "largeUrl")
  public String largeUrl = null;

  @c_2(value = "referenceCode")
  public String referenceCode = null;

  @c_2(value = "createdDate")
  public String createdDate = null;

  @c_2(value = "capturedDate")
  public String capturedDate = null;

  @c_2(value = "description")
  public String description = null;

  @c_2(value = "guid")
  public UUID guid = null;

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Because of the getClass comparison, a subclass instance is never equal to an Image.
    if ((o == null) || (Image.class != o.getClass())) {
      return false;
    }
    Image image = (Image)o;
    // Compares all nine fields, including both dates and guid. Keep this list in step with
    // hashCode.
    return (l.a.a.b.c_2.a(this.ownerCode, image.ownerCode)
    && l.a.a.b.c_2.a(this.url, image.url)
    && l.a.a.b.c_2.a(this.thumbnailUrl, image.thumbnailUrl)
    && l.a.a.b.c_2.a(this.largeUrl, image.largeUrl)
    && l.a.a.b.c_2.a(this.referenceCode, image.referenceCode)
    && l.a.a.b.c_2.a(this.createdDate, image.createdDate)
    && l.a.a.b.c_2.a(this.capturedDate, image.capturedDate)
    && l.a.a.b.c_2.a(this.description, image.description)
    && l.a.a.b.c_2.a(this.guid, image.guid));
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
    // Same nine fields as equals, in the same order. Changing one list without the other breaks
    // hash-based collections.
    return l.a.a.b.c_2.a(ownerCode, url, thumbnailUrl, largeUrl, referenceCode, createdDate,
      capturedDate, description, guid);
  }
  /**
   * Indents continuation lines by four spaces so a multi-line description stays under its label.
   * Null prints as "null".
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

/*
 * Request body for uploading an image, carrying the picture as base64 text plus a capture date,
 * description and GUID. Only base64ImageData and description have chaining setters; capturedDate
 * and guid are set on the public fields. All four fields feed equality, hashing and the printed
 * form.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;
import org.apache.commons.lang3.ObjectUtils;

 /**
 * An image writing object
 **/
public class PostImage {
    @SerializedName("base64ImageData")
    /**
    * The base 64 images data
    **/
    public String base64ImageData = null;

    @SerializedName("capturedDate")
    /**
    * The captured date
    **/
    public String capturedDate = null;

    @SerializedName("description")
    /**
    * The associated description
    **/
    public String description = null;

    @SerializedName("guid")
    /**
    * The associated unique global identifier (GUID)
    **/
    public UUID guid = null;

  
    /**
     * Returns this so the two setters chain, e.g. new
     * PostImage().base64ImageData(data).description(text).
     */
    public PostImage base64ImageData(String base64ImageData) {
    this.base64ImageData = base64ImageData;
    return this;
    }

    public PostImage description(String description) {
    this.description = description;
    return this;
    }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || PostImage.class != o.getClass()) {
      return false;
    }
    PostImage postImage = (PostImage) o;
    // Compares the whole base64 string, so the cost grows with image size.
    return ObjectUtils.equals(base64ImageData, postImage.base64ImageData) &&
        ObjectUtils.equals(capturedDate, postImage.capturedDate) &&
        ObjectUtils.equals(description, postImage.description) &&
        ObjectUtils.equals(guid, postImage.guid);
  }

  @Override
  public int hashCode() {
    // Also hashes the full base64 text, keeping hashCode consistent with equals.
    return ObjectUtils.hashCodeMulti(base64ImageData, capturedDate, description, guid);
  }

  public final String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    // The full base64 data is printed, so the output grows with the encoded image.
    StringBuilder sb = new StringBuilder("class PostImage {\n").append("    base64ImageData: ");
    sb.append(toIndentedString(base64ImageData)).append("\n");
    sb.append("    capturedDate: ").append(toIndentedString(capturedDate)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    guid: ").append(toIndentedString(guid)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}

/*
 * Gson model of a trackable type: id, name and the URL of its image, read as public fields since
 * it has no accessors. equals and hashCode cover all three fields, each compared null-safely.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

/**
 * The type of a trackable, as the API names it.
 */
public class TrackableType {
  @SerializedName("id")
  public Integer id = null;
  @SerializedName("name")
  public String name = null;
  @SerializedName("imageUrl")
  public String imageUrl = null;

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (TrackableType.class != o.getClass())) {
      return false;
    }
    TrackableType trackableType = (TrackableType)o;
    return (ObjectUtils.equals(this.id, trackableType.id)
    && ObjectUtils.equals(this.name, trackableType.name)
    && ObjectUtils.equals(this.imageUrl, trackableType.imageUrl));
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal types hash alike.
    return ObjectUtils.hashCodeMulti(id, name, imageUrl);
  }

  public final String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Null prints as the word "null"; other values have their inner line breaks indented by four
    // spaces for nesting.
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TrackableType {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    imageUrl: ").append(toIndentedString(imageUrl)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}

/*
 * Carries an id, a name and an image URL that Gson maps to JSON keys of the same names. It has a
 * chaining setter for the id and value equality over all three fields.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

public class GeocacheType {
  @SerializedName(value = "id")
  public Integer id = null;
  @SerializedName(value = "name")
  public String name = null;
  @SerializedName(value = "imageUrl")
  public String imageUrl = null;
  /**
   * Assigns the id and returns this. new GeocacheType().id(2) yields an object whose name and
   * imageUrl are still null, equal only to another GeocacheType with id 2 and the same two nulls.
   */
  public GeocacheType id(Integer id) {
    this.id = id;
    return this;
  }
  public Integer getId() {
    return id;
  }
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (GeocacheType.class != o.getClass())) {
      return false;
    }
    GeocacheType geocacheType = (GeocacheType)o;
    // All three fields count, so two instances with the same id but a different imageUrl are not
    // equal.
    return (ObjectUtils.equals(this.id, geocacheType.id)
    && ObjectUtils.equals(this.name, geocacheType.name)
    && ObjectUtils.equals(this.imageUrl, geocacheType.imageUrl));
  }
  @Override
  public int hashCode() {
    return ObjectUtils.hashCodeMulti(id, name, imageUrl);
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
    stringBuilder.append("class GeocacheType {\n");
    stringBuilder.append("    id: ").append(toIndentedString(id)).append("\n");
    stringBuilder.append("    name: ").append(toIndentedString(name)).append("\n");
    stringBuilder.append("    imageUrl: ").append(toIndentedString(imageUrl)).append("\n");
    stringBuilder.append("}");
    return stringBuilder.toString();
  }
}

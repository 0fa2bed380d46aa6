/*
 * Pairs a numeric size id with its name, which Gson maps to the JSON keys id and name; equality
 * and hashing use both fields.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

public class GeocacheSize {
  @SerializedName(value = "id")
  public Integer id = null;
  @SerializedName(value = "name")
  public String name = null;
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (GeocacheSize.class != o.getClass())) {
      return false;
    }
    GeocacheSize geocacheSize = (GeocacheSize)o;
    // id and name must both match, so an equal id with a different name is unequal; two nulls in a
    // field count as equal.
    return (ObjectUtils.equals(this.id, geocacheSize.id)
    && ObjectUtils.equals(this.name, geocacheSize.name));
  }
  /**
   * Size id
  **/
  public Integer getId() {
    return id;
  }
  @Override
  public int hashCode() {
    return ObjectUtils.hashCodeMulti(id, name);
  }
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("class GeocacheSize {\n");
    // An Integer's text never contains a newline, so this replace leaves the id unchanged. Only
    // the name line below can have embedded newlines to indent.
    stringBuilder.append("    id: ").append(((id == null) ? "null" : id.toString().
      replace(
      "\n", "\n    "))).append("\n");
    stringBuilder.append("    name: ").append(((name == null) ? "null" : name.toString().
      replace("\n", "\n    "))).append("\n");
    stringBuilder.append("}");
    return stringBuilder.toString();
  }
}

/*
 * Gson model of one attribute entry from the v1 API. equals and hashCode cover id, name and isOn
 * and accept nulls, and toString prints one field per line.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

/**
 * A geocache attribute: its id and whether it is set or negated.
 */
public class Attribute {
  @SerializedName("id")
  public Integer id = null;
  @SerializedName("name")
  public String name = null;
  /**
   * A Boolean, so isOn() returns null when the key is missing, and unboxing that to boolean would
   * throw.
   */
  @SerializedName("isOn")
  public Boolean isOn = null;

  public Integer getId() {
    return id;
  }

  public Boolean isOn() {
    return isOn;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact classes, so an instance of a subclass never equals an Attribute.
    if ((o == null) || (Attribute.class != o.getClass())) {
      return false;
    }
    Attribute attribute = (Attribute)o;
    return (ObjectUtils.equals(this.id, attribute.id)
    && ObjectUtils.equals(this.name, attribute.name)
    && ObjectUtils.equals(this.isOn, attribute.isOn));
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCodeMulti(id, name, isOn);
  }

  /**
   * Indents the lines after the first by four spaces, matching the indent of the field labels.
   */
  public final String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Attribute {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    isOn: ").append(toIndentedString(isOn)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}

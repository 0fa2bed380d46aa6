/*
 * Gson model of one additional waypoint from the v1 API. Each field is bound to a JSON key by
 * SerializedName and stays null when the key is absent. equals and hashCode cover all six fields
 * through ObjectUtils calls that accept nulls, so they agree with each other. toString prints each
 * field on its own line and indents nested values that span several lines.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

/**
 * A waypoint the owner added to a geocache; the prefix replaces the GC of the cache's code in the waypoint's code.
 */
public class AdditionalWaypoint {
  @SerializedName("name")
  public String name = null;
  @SerializedName("coordinates")
  public Coordinates coordinates = null;
  @SerializedName("description")
  public String description = null;
  /**
   * Has no getter, unlike the other fields, but still counts in equals, hashCode and toString.
   */
  @SerializedName("typeId")
  public Integer typeId = null;
  @SerializedName("typeName")
  public String typeName = null;
  @SerializedName("prefix")
  public String prefix = null;

  public String getName() {
    return name;
  }

  public Coordinates getCoordinates() {
    return coordinates;
  }

  public String getDescription() {
    return description;
  }

  public String getTypeName() {
    return typeName;
  }

  public String getPrefix() {
    return prefix;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact classes, not instanceof, so an instance of a subclass never equals an
    // AdditionalWaypoint.
    if ((o == null) || (AdditionalWaypoint.class != o.getClass())) {
      return false;
    }
    AdditionalWaypoint additionalWaypoint = (AdditionalWaypoint)o;
    return (ObjectUtils.equals(this.name, additionalWaypoint.name)
    && ObjectUtils.equals(this.coordinates, additionalWaypoint.coordinates)
    && ObjectUtils.equals(this.description, additionalWaypoint.description)
    && ObjectUtils.equals(this.typeId, additionalWaypoint.typeId)
    && ObjectUtils.equals(this.typeName, additionalWaypoint.typeName)
    && ObjectUtils.equals(this.prefix, additionalWaypoint.prefix));
  }

  @Override
  public int hashCode() {
    // Uses the same six fields as equals, so equal objects give equal hashes.
    return ObjectUtils.hashCodeMulti(name, coordinates, description, typeId, typeName, prefix);
  }

  /**
   * Indents every line after the first by four spaces, so a nested object's toString lines up
   * under its field label. Example: "a\nb" becomes "a\n    b".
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
    sb.append("class AdditionalWaypoint {\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    coordinates: ").append(toIndentedString(coordinates)).append("\n");
    sb.append("    description: ").append(toIndentedString(description)).append("\n");
    sb.append("    typeId: ").append(toIndentedString(typeId)).append("\n");
    sb.append("    typeName: ").append(toIndentedString(typeName)).append("\n");
    sb.append("    prefix: ").append(toIndentedString(prefix)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}

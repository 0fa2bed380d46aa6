/*
 * Gson model of a geocache log type: a numeric id and a display name, both null until set. The
 * fluent id setter and setId store the same field, but the first returns the instance for
 * chaining. equals and hashCode take both fields into account.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

/**
 * The type of a geocache log; the id is what a new log sends.
 */
public class GeocacheLogType {
  @SerializedName("id")
  public Integer id = null;
  @SerializedName("name")
  public String name = null;

  public GeocacheLogType id(Integer id) {
    this.id = id;
    return this;
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (GeocacheLogType.class != o.getClass())) {
      return false;
    }
    GeocacheLogType geocacheLogType = (GeocacheLogType)o;
    // Both id and name must match, so an instance holding only an id never equals one from the API
    // that also carries the name.
    return (ObjectUtils.equals(this.id, geocacheLogType.id)
    && ObjectUtils.equals(this.name, geocacheLogType.name));
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCodeMulti(id, name);
  }

  public final String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GeocacheLogType {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}

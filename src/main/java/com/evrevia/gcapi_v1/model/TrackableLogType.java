/*
 * Gson model of a trackable log type with an id and a name, both null until set. The only setter
 * is the fluent id, so a type built for a request carries just its id.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

/**
 * The type of a trackable log; the id is what a new log sends.
 */
public class TrackableLogType {
  @SerializedName("id")
  public Integer id = null;
  @SerializedName("name")
  public String name = null;

  public TrackableLogType id(Integer id) {
    this.id = id;
    return this;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (TrackableLogType.class != o.getClass())) {
      return false;
    }
    TrackableLogType trackableLogType = (TrackableLogType)o;
    // Compares name as well as id, so a type holding only an id never equals a full one received
    // with the same id.
    return (ObjectUtils.equals(this.id, trackableLogType.id)
    && ObjectUtils.equals(this.name, trackableLogType.name));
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
    sb.append("class TrackableLogType {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}

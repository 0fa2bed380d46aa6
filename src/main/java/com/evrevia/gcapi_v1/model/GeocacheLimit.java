/*
 * Holds four Gson-mapped integer quota fields, two for lite calls and two for full calls, each a
 * remaining count and a seconds value. Instances compare by value over all four fields, hash
 * consistently with that, and print as an indented multi-line block.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

public class GeocacheLimit {
  @SerializedName("liteCallsRemaining")
 public Integer liteCallsRemaining = null;

  @SerializedName("liteCallsSecondsToLive")
 public Integer liteCallsSecondsToLive = null;

  @SerializedName("fullCallsRemaining")
 public Integer fullCallsRemaining = null;

  @SerializedName("fullCallsSecondsToLive")
 public Integer fullCallsSecondsToLive = null;

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;

    // The exact-class test means a subclass instance never equals a GeocacheLimit, and null
    // returns false.
    if (o == null || GeocacheLimit.class != o.getClass())
      return false;

    GeocacheLimit geocacheLimit = (GeocacheLimit)o;
    // ObjectUtils.equals treats two nulls as equal, so two freshly built instances with all fields
    // unset compare equal.
    return ObjectUtils.equals(liteCallsRemaining, geocacheLimit.liteCallsRemaining)
             && ObjectUtils.equals(liteCallsSecondsToLive, geocacheLimit.liteCallsSecondsToLive)
             && ObjectUtils.equals(fullCallsRemaining, geocacheLimit.fullCallsRemaining)
             && ObjectUtils.equals(fullCallsSecondsToLive, geocacheLimit.fullCallsSecondsToLive);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields equals compares, so equal objects always share a hash.
    return ObjectUtils.hashCodeMulti(liteCallsRemaining, liteCallsSecondsToLive, fullCallsRemaining, fullCallsSecondsToLive);
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GeocacheLimit {\n");
    
    sb.append("    liteCallsRemaining: ").append(toIndentedString(liteCallsRemaining)).append("\n");
    sb.append("    liteCallsSecondsToLive: ").append(toIndentedString(liteCallsSecondsToLive)).append("\n");
    sb.append("    fullCallsRemaining: ").append(toIndentedString(fullCallsRemaining)).append("\n");
    sb.append("    fullCallsSecondsToLive: ").append(toIndentedString(fullCallsSecondsToLive)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  public final String toIndentedString(Object o)  {
    if (o == null) {
      return "null";
    }
    // For example, "a\nb" becomes "a\n    b", keeping nested multi-line values aligned under their
    // label.
    return o.toString().replace("\n", "\n    ");
  }
}

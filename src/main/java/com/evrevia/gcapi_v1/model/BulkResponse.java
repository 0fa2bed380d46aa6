/*
 * Gson model of a bulk call's reply, holding only the list of successful reference codes.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;
import java.util.List;

/**
 * The reply to a bulk call: the reference codes that were taken.
 */
public class BulkResponse {
  /**
   * Null, not an empty list, when the reply has no successes key, so callers that iterate it must
   * check first.
   */
  @SerializedName("successes")
  public List<String> successes = null;

  public List<String> getSuccesses() {
    return successes;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (BulkResponse.class != o.getClass())) {
      return false;
    }
    BulkResponse bulkResponse = (BulkResponse)o;
    // List equality compares elements in order, so the same codes in a different order make two
    // replies unequal.
    return (ObjectUtils.equals(this.successes, bulkResponse.successes));
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCodeMulti(successes);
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
    sb.append("class BulkResponse {\n");
    sb.append("    successes: ").append(toIndentedString(successes)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}

package com.evrevia.gcapi_v1.model;

import c.k.c.a.c_2;

/**
 * Four counters with no getters, so read the public fields directly. Each may be null when unset,
 * so check before unboxing into int arithmetic.
 */
public class GeocacheLimit {
  @c_2("liteCallsRemaining")
 public Integer liteCallsRemaining = null;

  @c_2("liteCallsSecondsToLive")
 public Integer liteCallsSecondsToLive = null;

  @c_2("fullCallsRemaining")
 public Integer fullCallsRemaining = null;

  @c_2("fullCallsSecondsToLive")
 public Integer fullCallsSecondsToLive = null;

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;

    if (o == null || GeocacheLimit.class != o.getClass())
      return false;

    // Equality needs all four fields to match. Two snapshots with the same remaining counts but
    // different seconds-to-live values are not equal.
    GeocacheLimit geocacheLimit = (GeocacheLimit)o;
    return l.a.a.b.c_2.a(liteCallsRemaining, geocacheLimit.liteCallsRemaining)
             && l.a.a.b.c_2.a(liteCallsSecondsToLive, geocacheLimit.liteCallsSecondsToLive)
             && l.a.a.b.c_2.a(fullCallsRemaining, geocacheLimit.fullCallsRemaining)
             && l.a.a.b.c_2.a(fullCallsSecondsToLive, geocacheLimit.fullCallsSecondsToLive);
  }

  @Override
  public int hashCode() {
    return l.a.a.b.c_2.a(liteCallsRemaining, liteCallsSecondsToLive, fullCallsRemaining, fullCallsSecondsToLive);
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
    // Null prints as "null" so that unset counters still show up in toString.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

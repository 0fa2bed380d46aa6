package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Pairs a geocache type with a count. Both fields start null.
 */
public class GeocacheCount {
  @SerializedName("geocacheType")
 public GeocacheType geocacheType = null;

  @SerializedName("count")
 public Integer count = null;

  /**
   * Setters return this so calls can chain, e.g. new GeocacheCount().geocacheType(t).count(3).
   */
  public GeocacheCount count(Integer count) {
    this.count = count;
    return this;
  }

  public GeocacheCount geocacheType(GeocacheType geocacheType) {
    this.geocacheType = geocacheType;
    return this;
  }

   /**
   * Gets or sets the count of the geocache type.
   * @return count
  **/

  public Integer getCount() {
    return count;
  }


  /**
   * Gets or sets the geocache type.
   * @return geocacheType
  **/

  public GeocacheType getGeocacheType() {
    return geocacheType;
  }




  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;

    if (o == null || GeocacheCount.class != o.getClass())
      return false;

    GeocacheCount geocacheCount = (GeocacheCount)o;
    return ObjectUtils.equals(geocacheType, geocacheCount.geocacheType)
             && ObjectUtils.equals(count, geocacheCount.count);
  }

  /**
   * The hash depends on both mutable fields. Changing either one while the instance sits in a
   * hash-based collection breaks lookups.
   */
  @Override
  public int hashCode() {
    return ObjectUtils.hashCodeMulti(geocacheType, count);
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GeocacheCount {\n");
    
    sb.append("    geocacheType: ").append(toIndentedString(geocacheType)).append("\n");
    sb.append("    count: ").append(toIndentedString(count)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o)  {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

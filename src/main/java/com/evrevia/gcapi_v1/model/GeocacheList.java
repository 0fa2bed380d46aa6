/*
 * Holds one list record that Gson reads from or writes to JSON; each @SerializedName ties a public
 * field to the JSON key of the same name. Every field starts as null, so a key missing from the
 * input stays null and gets no default. equals and hashCode cover the same twelve fields, so equal
 * objects always have equal hash codes. toString prints each field on its own line through
 * toIndentedString.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

public class GeocacheList {
  @SerializedName(value = "referenceCode")
  public String referenceCode = null;
  @SerializedName(value = "lastUpdatedDateUtc")
  public String lastUpdatedDateUtc = null;
  @SerializedName(value = "createdDateUtc")
  public String createdDateUtc = null;
  @SerializedName(value = "count")
  public Integer count = null;
  @SerializedName(value = "findCount")
  public Integer findCount = null;
  @SerializedName(value = "ownerCode")
  public String ownerCode = null;
  @SerializedName(value = "url")
  public String url = null;
  @SerializedName(value = "name")
  public String name = null;
  @SerializedName(value = "description")
  public String description = null;
  @SerializedName(value = "typeId")
  public Integer typeId = null;
  @SerializedName(value = "isPublic")
  public Boolean isPublic = null;
  @SerializedName(value = "isShared")
  public Boolean isShared = null;
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing exact classes, not using instanceof, means a subclass instance never equals a
    // GeocacheList, which keeps equals symmetric.
    if ((o == null) || (GeocacheList.class != o.getClass())) {
      return false;
    }
    GeocacheList geocacheList = (GeocacheList)o;
    // ObjectUtils.equals treats two nulls as equal and null against a non-null as unequal, so two
    // new objects with no fields set compare equal.
    return (ObjectUtils.equals(this.referenceCode, geocacheList.referenceCode)
    && ObjectUtils.equals(this.lastUpdatedDateUtc, geocacheList.lastUpdatedDateUtc)
    && ObjectUtils.equals(this.createdDateUtc, geocacheList.createdDateUtc)
    && ObjectUtils.equals(this.count, geocacheList.count)
    && ObjectUtils.equals(this.findCount, geocacheList.findCount)
    && ObjectUtils.equals(this.ownerCode, geocacheList.ownerCode)
    && ObjectUtils.equals(this.url, geocacheList.url)
    && ObjectUtils.equals(this.name, geocacheList.name)
    && ObjectUtils.equals(this.description, geocacheList.description)
    && ObjectUtils.equals(this.typeId, geocacheList.typeId)
    && ObjectUtils.equals(this.isPublic, geocacheList.isPublic)
    && ObjectUtils.equals(this.isShared, geocacheList.isShared));
  }
  public String getReferenceCode() {
    return referenceCode;
  }
  public String getLastUpdatedDateUtc() {
    return lastUpdatedDateUtc;
  }
  /**
   * Number of geocaches in the list
  **/
  public Integer getCount() {
    return count;
  }
  /**
   * Name of the list
  **/
  public String getName() {
    return name;
  }
  /**
   * Type of list
  **/
  public Integer getTypeId() {
    return typeId;
  }
  /**
   * Whether the list is public
  **/
  public Boolean isIsPublic() {
    return isPublic;
  }
  @Override
  public int hashCode() {
    // hashCodeMulti combines the hash of each argument in order and counts null as zero. Its
    // arguments must name the same fields that equals compares, or equal objects could hash
    // differently.
    return ObjectUtils.hashCodeMulti(referenceCode, lastUpdatedDateUtc, createdDateUtc, count, findCount,
      ownerCode, url, name, description, typeId, isPublic, isShared);
  }
  public final String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Puts four spaces after each newline so a multi-line value nests under its key: "a\nb"
    // becomes "a\n    b". A null value prints as the word null.
    return o.toString().replace("\n", "\n    ");
  }
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    // The result is "class GeocacheList {", then one "    key: value" line per field, then "}",
    // with no newline after the closing brace.
    stringBuilder.append("class GeocacheList {\n");
    stringBuilder.append("    referenceCode: ").append(toIndentedString(referenceCode))
      .append("\n");
    stringBuilder.append("    lastUpdatedDateUtc: ").append(toIndentedString(lastUpdatedDateUtc))
      .append("\n");
    stringBuilder.append("    createdDateUtc: ").append(toIndentedString(createdDateUtc))
      .append("\n");
    stringBuilder.append("    count: ").append(toIndentedString(count)).append("\n");
    stringBuilder.append("    findCount: ").append(toIndentedString(findCount)).append("\n");
    stringBuilder.append("    ownerCode: ").append(toIndentedString(ownerCode)).append(
      "\n");
    stringBuilder.append("    url: ").append(toIndentedString(url)).append("\n");
    stringBuilder.append("    name: ").append(toIndentedString(name)).append("\n");
    stringBuilder.append("    description: ").append(toIndentedString(description))
      .append("\n");
    stringBuilder.append("    typeId: ").append(toIndentedString(typeId)).append("\n");
    stringBuilder.append("    isPublic: ").append(toIndentedString(isPublic)).append("\n");
    stringBuilder.append("    isShared: ").append(toIndentedString(isShared)).append("\n");
    stringBuilder.append("}");
    return stringBuilder.toString();
  }
}

package com.evrevia.gcapi_v1.model;

import c.k.c.a.c_2;

/**
 * Plain data holder. Every field starts null. count, findCount, typeId, isPublic and isShared are
 * boxed, so unboxing one while it is still null throws NullPointerException.
 */
public class GeocacheList {
  @c_2(value = "referenceCode")
  public String referenceCode = null;
  @c_2(value = "lastUpdatedDateUtc")
  public String lastUpdatedDateUtc = null;
  @c_2(value = "createdDateUtc")
  public String createdDateUtc = null;
  @c_2(value = "count")
  public Integer count = null;
  @c_2(value = "findCount")
  public Integer findCount = null;
  @c_2(value = "ownerCode")
  public String ownerCode = null;
  @c_2(value = "url")
  public String url = null;
  @c_2(value = "name")
  public String name = null;
  @c_2(value = "description")
  public String description = null;
  @c_2(value = "typeId")
  public Integer typeId = null;
  @c_2(value = "isPublic")
  public Boolean isPublic = null;
  @c_2(value = "isShared")
  public Boolean isShared = null;
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so a subclass instance is never equal to a
    // GeocacheList, and equals stays symmetric.
    if ((o == null) || (GeocacheList.class != o.getClass())) {
      return false;
    }
    GeocacheList geocacheList = (GeocacheList)o;
    // Compares all twelve fields. Keep this list in step with hashCode, or two equal lists could
    // hash differently.
    return (l.a.a.b.c_2.a(this.referenceCode, geocacheList.referenceCode)
    && l.a.a.b.c_2.a(this.lastUpdatedDateUtc, geocacheList.lastUpdatedDateUtc)
    && l.a.a.b.c_2.a(this.createdDateUtc, geocacheList.createdDateUtc)
    && l.a.a.b.c_2.a(this.count, geocacheList.count)
    && l.a.a.b.c_2.a(this.findCount, geocacheList.findCount)
    && l.a.a.b.c_2.a(this.ownerCode, geocacheList.ownerCode)
    && l.a.a.b.c_2.a(this.url, geocacheList.url)
    && l.a.a.b.c_2.a(this.name, geocacheList.name)
    && l.a.a.b.c_2.a(this.description, geocacheList.description)
    && l.a.a.b.c_2.a(this.typeId, geocacheList.typeId)
    && l.a.a.b.c_2.a(this.isPublic, geocacheList.isPublic)
    && l.a.a.b.c_2.a(this.isShared, geocacheList.isShared));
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
    // Uses the same twelve fields as equals. Adding a field to one but not the other breaks
    // hash-based collections.
    return l.a.a.b.c_2.a(referenceCode, lastUpdatedDateUtc, createdDateUtc, count, findCount,
      ownerCode, url, name, description, typeId, isPublic, isShared);
  }
  /**
   * Indents the continuation lines of a value by four spaces so they sit under its label, e.g.
   * "a\nb" becomes "a\n    b". A null value prints as "null".
   */
  public final String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    // Output is for reading only, with one labelled line per field in declaration order.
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

package com.evrevia.gcapi_v1.model;

import c.k.c.a.c_2;

/**
 * Both id and name take part in equals and hashCode, so two sizes with the same id but different
 * names are unequal.
 */
public class GeocacheSize {
  @c_2(value = "id")
  public Integer id = null;
  @c_2(value = "name")
  public String name = null;
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (GeocacheSize.class != o.getClass())) {
      return false;
    }
    GeocacheSize geocacheSize = (GeocacheSize)o;
    return (l.a.a.b.c_2.a(this.id, geocacheSize.id)
    && l.a.a.b.c_2.a(this.name, geocacheSize.name));
  }
  /**
   * Size id
  **/
  public Integer getId() {
    return id;
  }
  @Override
  public int hashCode() {
    return l.a.a.b.c_2.a(id, name);
  }
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("class GeocacheSize {\n");
    // A null id prints as "null". The name below gets the same four-space indent on continuation
    // lines.
    stringBuilder.append("    id: ").append(((id == null) ? "null" : id.toString().
      replace(
      "\n", "\n    "))).append("\n");
    stringBuilder.append("    name: ").append(((name == null) ? "null" : name.toString().
      replace("\n", "\n    "))).append("\n");
    stringBuilder.append("}");
    return stringBuilder.toString();
  }
}

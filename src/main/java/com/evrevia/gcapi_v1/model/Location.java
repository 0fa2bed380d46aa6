package com.evrevia.gcapi_v1.model;

import c.b.b.a.a_2;
import c.k.c.a.c_2;

 /**
 * Represents a Geocache international location
 **/
public class Location {
    @c_2("country")
    /**
    * The associated country
    **/
    public String country = null;

    @c_2("countryId")
    /**
    * The associated country identifier
    **/
    public Integer countryId = null;

    @c_2("countryCode")
    /**
    * The associated ISO country code
    **/
    public String countryCode = null;

    @c_2("state")
    /**
    * The associated state
    **/
    public String state = null;

    @c_2("stateId")
    /**
    * The associated state identifier
    **/
    public Integer stateId = null;


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing exact classes means an instance of a subclass is never equal to a plain Location,
    // which keeps equals symmetric.
    if (o == null || Location.class != o.getClass()) {
      return false;
    }
    Location location = (Location) o;
    return l.a.a.b.c_2.a(country, location.country) &&
        l.a.a.b.c_2.a(countryId, location.countryId) &&
        l.a.a.b.c_2.a(countryCode, location.countryCode) &&
        l.a.a.b.c_2.a(state, location.state) &&
        l.a.a.b.c_2.a(stateId, location.stateId);
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals. A field added to one must be added to the other so that
    // equal objects hash alike.
    return l.a.a.b.c_2.a(country, countryId, countryCode, state, stateId);
  }

  public final String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every continuation line by four spaces so nested multi-line values line up, for
    // example "a\nb" becomes "a\n    b". Null prints as "null".
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public String toString() {
    StringBuilder sb = a_2.b("class Location {\n", "    country: ");
    sb.append(toIndentedString(country)).append("\n");
    sb.append("    countryId: ").append(toIndentedString(countryId)).append("\n");
    sb.append("    countryCode: ").append(toIndentedString(countryCode)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    stateId: ").append(toIndentedString(stateId)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}

/*
 * Holds a sponsor's name, a related web page and that page's link text, as public nullable fields
 * that Gson fills from the JSON keys named in their annotations. equals, hashCode and toString
 * each cover exactly these three fields.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

/**
 * A simple sponsor object with a name and a related web page.
 */
public class Sponsor {
	@SerializedName("name")
    public String name = null;
	@SerializedName("relatedWebPage")
    public String relatedWebPage = null;
	@SerializedName("relatedWebPageText")
    public String relatedWebPageText = null;
	
  /**
   * Uses getClass rather than instanceof, so a subclass instance never equals a plain Sponsor;
   * ObjectUtils.equals treats two null fields as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Sponsor sponsor = (Sponsor) o;
    return ObjectUtils.equals(this.name, sponsor.name) &&
        ObjectUtils.equals(this.relatedWebPage, sponsor.relatedWebPage) &&
        ObjectUtils.equals(this.relatedWebPageText, sponsor.relatedWebPageText);
  }

  @Override
  public int hashCode() {
    // Lists the same fields as equals so equal sponsors always hash alike.
    return ObjectUtils.hashCodeMulti(name, relatedWebPage, relatedWebPageText);
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Sponsor {\n");
    
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    relatedWebPage: ").append(toIndentedString(relatedWebPage)).append("\n");
    sb.append("    relatedWebPageText: ").append(toIndentedString(relatedWebPageText)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  public final String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Adds four spaces after each line break so a multi-line value stays indented under its label.
    return o.toString().replace("\n", "\n    ");
  }
}

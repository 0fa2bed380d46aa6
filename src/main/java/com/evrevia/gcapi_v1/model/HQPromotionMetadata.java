package com.evrevia.gcapi_v1.model;

import c.k.c.a.b_2;
import c.k.c.a.c_2;
import c.k.c.d.d_2;
import c.k.c.l_2;

import java.io.IOException;

/**
 * Promotion link data. Every field starts null. campaignType also ends up null when the read value
 * matches no CampaignTypeEnum constant.
 */
public class HQPromotionMetadata {
  @c_2(value = "pageTitle")
  public String pageTitle = null;
  @c_2(value = "linkText")
  public String linkText = null;
  @c_2(value = "linkSubText")
  public String linkSubText = null;
  @c_2(value = "iconData")
  public String iconData = null;
  @c_2(value = "relativeUrl")
  public String relativeUrl = null;
  @c_2(value = "campaignId")
  public Integer campaignId = null;
  @c_2(value = "linkVisibleStartDateUtc")
  public String linkVisibleStartDateUtc = null;
  @c_2(value = "linkVisibleEndDateUtc")
  public String linkVisibleEndDateUtc = null;
  @c_2(value = "campaignType")
  public CampaignTypeEnum campaignType = null;
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (HQPromotionMetadata.class != o.getClass())) {
      return false;
    }
    HQPromotionMetadata hQPromotionMetadata = (HQPromotionMetadata)o;
    // Nine fields are compared here. Keep them in step with hashCode.
    return (l.a.a.b.c_2.a(this.pageTitle, hQPromotionMetadata.pageTitle)
    && l.a.a.b.c_2.a(this.linkText, hQPromotionMetadata.linkText)
    && l.a.a.b.c_2.a(this.linkSubText, hQPromotionMetadata.linkSubText)
    && l.a.a.b.c_2.a(this.iconData, hQPromotionMetadata.iconData)
    && l.a.a.b.c_2.a(this.relativeUrl, hQPromotionMetadata.relativeUrl)
    && l.a.a.b.c_2.a(this.campaignId, hQPromotionMetadata.campaignId)
    && l.a.a.b.c_2.a(this.linkVisibleStartDateUtc, hQPromotionMetadata.linkVisibleStartDateUtc)
    && l.a.a.b.c_2.a(this.linkVisibleEndDateUtc, hQPromotionMetadata.linkVisibleEndDateUtc)
    && l.a.a.b.c_2.a(this.campaignType, hQPromotionMetadata.campaignType));
  }
  public Integer getCampaignId() {
    return campaignId;
  }
  public String getIconData() {
    return iconData;
  }
  public String getLinkSubText() {
    return linkSubText;
  }
  public String getLinkText() {
    return linkText;
  }
  public String getRelativeUrl() {
    return relativeUrl;
  }
  @Override
  public int hashCode() {
    return l.a.a.b.c_2.a(pageTitle, linkText, linkSubText, iconData, relativeUrl, campaignId,
      linkVisibleStartDateUtc, linkVisibleEndDateUtc, campaignType);
  }
  /**
   * Indents continuation lines by four spaces, e.g. "a\nb" becomes "a\n    b". Null prints as
   * "null".
   */
  public final String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("class HQPromotionMetadata {\n");
    stringBuilder.append("    pageTitle: ").append(toIndentedString(pageTitle))
      .append("\n");
    stringBuilder.append("    linkText: ").append(toIndentedString(linkText)).append("\n");
    stringBuilder.append("    linkSubText: ").append(toIndentedString(linkSubText))
      .append("\n");
    stringBuilder.append("    iconData: ").append(toIndentedString(iconData)).append("\n");
    stringBuilder.append("    relativeUrl: ").append(toIndentedString(relativeUrl))
      .append("\n");
    stringBuilder.append("    campaignId: ").append(toIndentedString(campaignId))
      .append("\n");
    stringBuilder.append("    linkVisibleStartDateUtc: ")
      .append(toIndentedString(linkVisibleStartDateUtc)).append("\n");
    stringBuilder.append("    linkVisibleEndDateUtc: ")
      .append(toIndentedString(linkVisibleEndDateUtc)).append("\n");
    stringBuilder.append("    campaignType: ").append(toIndentedString(campaignType))
      .append("\n");
    stringBuilder.append("}");
    return stringBuilder.toString();
  }
  /**
   * Each constant carries the exact text it is matched against, "Engagement" or "Trackables".
   * Matching is case-sensitive, so "engagement" finds no constant.
   */
  @b_2(CampaignTypeEnum.Adapter.class)
  public enum CampaignTypeEnum {
    ENGAGEMENT("Engagement"),
    TRACKABLES("Trackables");
    public String value;
    CampaignTypeEnum(String value) {
      this.value = value;
    }
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      // Prints the carried text, not the constant name, so TRACKABLES prints "Trackables".
      return String.valueOf(value);
    }
    public static class Adapter extends l_2<CampaignTypeEnum> {
      @Override
      public void write(d_2 jsonWriter, CampaignTypeEnum enumeration) throws IOException {
        // Writes the carried text. enumeration must not be null, because getValue is called on it
        // directly.
        jsonWriter.e(enumeration.getValue());
      }

      @Override
      public CampaignTypeEnum read(c.k.c.d.b_2 jsonReader) throws IOException {
        // String.valueOf turns a null result into the text "null". That text matches no constant,
        // so this case also ends in null.
        String value = String.valueOf(jsonReader.C());
        for (CampaignTypeEnum campaignTypeEnum : CampaignTypeEnum.values()) {
          // String.valueOf keeps the comparison from failing if a constant's value were ever null.
          if (String.valueOf(campaignTypeEnum.value).equals(value)) {
            return campaignTypeEnum;
          }
        }
        // An unrecognised value yields null rather than an exception, so campaignType can be null
        // even when the input held some value.
        return null;
      }
    }
  }
}

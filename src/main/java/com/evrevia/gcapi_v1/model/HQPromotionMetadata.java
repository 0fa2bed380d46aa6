/*
 * Holds the data of a promotion link as Gson maps it: page title and link texts, icon data, a
 * relative URL, a campaign id, start and end date strings, and a campaign type. The campaign type
 * is a nested enum with its own Gson adapter, which converts it to and from its display text. So
 * JSON carries "Engagement" or "Trackables", not the constant names. equals and hashCode cover the
 * same nine fields, and toString prints each on its own line.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import com.google.gson.stream.JsonReader;
import org.apache.commons.lang3.ObjectUtils;

public class HQPromotionMetadata {
  @SerializedName(value = "pageTitle")
  public String pageTitle = null;
  @SerializedName(value = "linkText")
  public String linkText = null;
  @SerializedName(value = "linkSubText")
  public String linkSubText = null;
  @SerializedName(value = "iconData")
  public String iconData = null;
  @SerializedName(value = "relativeUrl")
  public String relativeUrl = null;
  @SerializedName(value = "campaignId")
  public Integer campaignId = null;
  /**
   * The start and end values are kept as raw strings. Nothing here parses them or checks that the
   * start comes before the end.
   */
  @SerializedName(value = "linkVisibleStartDateUtc")
  public String linkVisibleStartDateUtc = null;
  @SerializedName(value = "linkVisibleEndDateUtc")
  public String linkVisibleEndDateUtc = null;
  @SerializedName(value = "campaignType")
  public CampaignTypeEnum campaignType = null;
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // An exact class check, so an instance of a subclass never equals this type and equals stays
    // symmetric.
    if ((o == null) || (HQPromotionMetadata.class != o.getClass())) {
      return false;
    }
    HQPromotionMetadata hQPromotionMetadata = (HQPromotionMetadata)o;
    return (ObjectUtils.equals(this.pageTitle, hQPromotionMetadata.pageTitle)
    && ObjectUtils.equals(this.linkText, hQPromotionMetadata.linkText)
    && ObjectUtils.equals(this.linkSubText, hQPromotionMetadata.linkSubText)
    && ObjectUtils.equals(this.iconData, hQPromotionMetadata.iconData)
    && ObjectUtils.equals(this.relativeUrl, hQPromotionMetadata.relativeUrl)
    && ObjectUtils.equals(this.campaignId, hQPromotionMetadata.campaignId)
    && ObjectUtils.equals(this.linkVisibleStartDateUtc, hQPromotionMetadata.linkVisibleStartDateUtc)
    && ObjectUtils.equals(this.linkVisibleEndDateUtc, hQPromotionMetadata.linkVisibleEndDateUtc)
    && ObjectUtils.equals(this.campaignType, hQPromotionMetadata.campaignType));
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
    // Must name the same nine fields that equals compares; null fields add zero.
    return ObjectUtils.hashCodeMulti(pageTitle, linkText, linkSubText, iconData, relativeUrl, campaignId,
      linkVisibleStartDateUtc, linkVisibleEndDateUtc, campaignType);
  }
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
    // The enum's toString returns its display text, so this line shows Engagement, not ENGAGEMENT.
    stringBuilder.append("    campaignType: ").append(toIndentedString(campaignType))
      .append("\n");
    stringBuilder.append("}");
    return stringBuilder.toString();
  }
  /**
   * This annotation makes Gson use Adapter wherever the enum appears, replacing Gson's default
   * mapping by constant name.
   */
  @JsonAdapter(CampaignTypeEnum.Adapter.class)
  public enum CampaignTypeEnum {
    ENGAGEMENT("Engagement"),
    TRACKABLES("Trackables");
    /**
     * The display text used both in JSON and in toString. String.valueOf turns a null value into
     * the text null instead of throwing.
     */
    public String value;
    CampaignTypeEnum(String value) {
      this.value = value;
    }
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }
    public static class Adapter extends TypeAdapter<CampaignTypeEnum> {
      @Override
      public void write(JsonWriter jsonWriter, CampaignTypeEnum enumeration) throws IOException {
        // Writes the display text, so TRACKABLES is serialized as the JSON string "Trackables".
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public CampaignTypeEnum read(JsonReader jsonReader) throws IOException {
        String value = String.valueOf(jsonReader.nextString());
        // Scans both constants for an exact, case-sensitive match on display text, so "engagement"
        // in lower case matches nothing.
        for (CampaignTypeEnum campaignTypeEnum : CampaignTypeEnum.values()) {
          if (String.valueOf(campaignTypeEnum.value).equals(value)) {
            return campaignTypeEnum;
          }
        }
        // Text that matches no constant gives null, not an exception, so the field reads as unset
        // and callers must allow for null.
        return null;
      }
    }
  }
}

/*
 * Represents one log entry written on a trackable as public nullable fields that Gson fills from
 * matching JSON keys, linking it to its trackable and geocache by code and holding its author,
 * text, images, type and coordinates. Only the reference code has a getter; equals, hashCode and
 * toString each cover all 15 fields in the same order.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import org.apache.commons.lang3.ObjectUtils;

/**
 * A trackable log represents a log that was logged on a trackable.
 */
public class TrackableLog {
	@SerializedName("referenceCode")
	public String referenceCode = null;
	@SerializedName("ownerCode")
	public String ownerCode = null;
	@SerializedName("owner")
	public User owner = null;
	/**
	 * Kept as received and not computed from images, so it can differ from the list's size.
	 */
	@SerializedName("imageCount")
	public Integer imageCount = null;
	@SerializedName("url")
	public String url = null;
	@SerializedName("geocacheName")
	public String geocacheName = null;
	@SerializedName("images")
	public List<Image> images = null;
	/**
	 * The trackable and geocache are referenced by code strings only, so a log can be built and
	 * compared without those objects.
	 */
	@SerializedName("trackableCode")
	public String trackableCode = null;
	@SerializedName("geocacheCode")
	public String geocacheCode = null;
	@SerializedName("loggedDate")
	public String loggedDate = null;
	@SerializedName("text")
	public String text = null;
	/**
	 * Only a flag from the JSON; nothing in this class reads it or changes text, so text is stored
	 * and compared exactly as received.
	 */
	@SerializedName("isRot13Encoded")
	public Boolean isRot13Encoded = null;
	/**
	 * typeId and trackableLogType sit side by side without any check that they agree; equals
	 * compares both.
	 */
	@SerializedName("typeId")
	public Integer typeId = null;
	@SerializedName("trackableLogType")
	public TrackableLogType trackableLogType = null;
	@SerializedName("coordinates")
	public Coordinates coordinates = null;

	/**
	 * A getter for the reference code.
	 * @return Reference code
	 */
	public String getReferenceCode() {
		return referenceCode;
	}
	
  /**
   * Compares every field, so two copies of the same log are unequal if, for instance, one has
   * images filled and the other has null images.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TrackableLog trackableLog = (TrackableLog) o;
    return ObjectUtils.equals(this.referenceCode, trackableLog.referenceCode) &&
        ObjectUtils.equals(this.ownerCode, trackableLog.ownerCode) &&
        ObjectUtils.equals(this.owner, trackableLog.owner) &&
        ObjectUtils.equals(this.imageCount, trackableLog.imageCount) &&
        ObjectUtils.equals(this.url, trackableLog.url) &&
        ObjectUtils.equals(this.geocacheName, trackableLog.geocacheName) &&
        ObjectUtils.equals(this.images, trackableLog.images) &&
        ObjectUtils.equals(this.trackableCode, trackableLog.trackableCode) &&
        ObjectUtils.equals(this.geocacheCode, trackableLog.geocacheCode) &&
        ObjectUtils.equals(this.loggedDate, trackableLog.loggedDate) &&
        ObjectUtils.equals(this.text, trackableLog.text) &&
        ObjectUtils.equals(this.isRot13Encoded, trackableLog.isRot13Encoded) &&
        ObjectUtils.equals(this.typeId, trackableLog.typeId) &&
        ObjectUtils.equals(this.trackableLogType, trackableLog.trackableLogType) &&
        ObjectUtils.equals(this.coordinates, trackableLog.coordinates);
  }

  @Override
  public int hashCode() {
    // Mirrors equals field for field; ObjectUtils counts a null field as 0 in the combined hash.
    return ObjectUtils.hashCodeMulti(referenceCode, ownerCode, owner, imageCount, url, geocacheName, images, trackableCode, geocacheCode, loggedDate, text, isRot13Encoded, typeId, trackableLogType, coordinates);
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TrackableLog {\n");
    
    sb.append("    referenceCode: ").append(toIndentedString(referenceCode)).append("\n");
    sb.append("    ownerCode: ").append(toIndentedString(ownerCode)).append("\n");
    sb.append("    owner: ").append(toIndentedString(owner)).append("\n");
    sb.append("    imageCount: ").append(toIndentedString(imageCount)).append("\n");
    sb.append("    url: ").append(toIndentedString(url)).append("\n");
    sb.append("    geocacheName: ").append(toIndentedString(geocacheName)).append("\n");
    // The image list prints through List.toString, then the helper indents any newlines inside it.
    sb.append("    images: ").append(toIndentedString(images)).append("\n");
    sb.append("    trackableCode: ").append(toIndentedString(trackableCode)).append("\n");
    sb.append("    geocacheCode: ").append(toIndentedString(geocacheCode)).append("\n");
    sb.append("    loggedDate: ").append(toIndentedString(loggedDate)).append("\n");
    sb.append("    text: ").append(toIndentedString(text)).append("\n");
    sb.append("    isRot13Encoded: ").append(toIndentedString(isRot13Encoded)).append("\n");
    sb.append("    typeId: ").append(toIndentedString(typeId)).append("\n");
    sb.append("    trackableLogType: ").append(toIndentedString(trackableLogType)).append("\n");
    sb.append("    coordinates: ").append(toIndentedString(coordinates)).append("\n");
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
    // Only line breaks gain four spaces; the first line follows the label directly.
    return o.toString().replace("\n", "\n    ");
  }
}

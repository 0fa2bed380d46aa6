package com.evrevia.gcapi_v1.model;

import c.k.c.a.c_2;

import java.util.List;

/**
 * A trackable log represents a log that was logged on a trackable.
 */
public class TrackableLog {
	/**
	 * Fields start as null. typeId and trackableLogType are stored and compared separately, and
	 * nothing here keeps them in agreement.
	 */
	@c_2("referenceCode")
	public String referenceCode = null;
	@c_2("ownerCode")
	public String ownerCode = null;
	@c_2("owner")
	public User owner = null;
	@c_2("imageCount")
	public Integer imageCount = null;
	@c_2("url")
	public String url = null;
	@c_2("geocacheName")
	public String geocacheName = null;
	@c_2("images")
	public List<Image> images = null;
	@c_2("trackableCode")
	public String trackableCode = null;
	@c_2("geocacheCode")
	public String geocacheCode = null;
	@c_2("loggedDate")
	public String loggedDate = null;
	@c_2("text")
	public String text = null;
	/**
	 * The flag only describes text; this class never changes text based on it.
	 */
	@c_2("isRot13Encoded")
	public Boolean isRot13Encoded = null;
	@c_2("typeId")
	public Integer typeId = null;
	@c_2("trackableLogType")
	public TrackableLogType trackableLogType = null;
	@c_2("coordinates")
	public Coordinates coordinates = null;

	/**
	 * A getter for the reference code.
	 * @return Reference code
	 */
	public String getReferenceCode() {
		return referenceCode;
	}
	
  /**
   * Compares all fifteen fields, including the nested owner, images and coordinates. The
   * getClass() check keeps subclass instances unequal.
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
    return l.a.a.b.c_2.a(this.referenceCode, trackableLog.referenceCode) &&
        l.a.a.b.c_2.a(this.ownerCode, trackableLog.ownerCode) &&
        l.a.a.b.c_2.a(this.owner, trackableLog.owner) &&
        l.a.a.b.c_2.a(this.imageCount, trackableLog.imageCount) &&
        l.a.a.b.c_2.a(this.url, trackableLog.url) &&
        l.a.a.b.c_2.a(this.geocacheName, trackableLog.geocacheName) &&
        l.a.a.b.c_2.a(this.images, trackableLog.images) &&
        l.a.a.b.c_2.a(this.trackableCode, trackableLog.trackableCode) &&
        l.a.a.b.c_2.a(this.geocacheCode, trackableLog.geocacheCode) &&
        l.a.a.b.c_2.a(this.loggedDate, trackableLog.loggedDate) &&
        l.a.a.b.c_2.a(this.text, trackableLog.text) &&
        l.a.a.b.c_2.a(this.isRot13Encoded, trackableLog.isRot13Encoded) &&
        l.a.a.b.c_2.a(this.typeId, trackableLog.typeId) &&
        l.a.a.b.c_2.a(this.trackableLogType, trackableLog.trackableLogType) &&
        l.a.a.b.c_2.a(this.coordinates, trackableLog.coordinates);
  }

  /**
   * Lists the same fifteen fields as equals. Change both together so equal logs share a hash.
   */
  @Override
  public int hashCode() {
    return l.a.a.b.c_2.a(referenceCode, ownerCode, owner, imageCount, url, geocacheName, images, trackableCode, geocacheCode, loggedDate, text, isRot13Encoded, typeId, trackableLogType, coordinates);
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
    // Each newline in a nested value gains four spaces, e.g. "a\nb" becomes "a\n    b". The first
    // line is left as is.
    return o.toString().replace("\n", "\n    ");
  }
}

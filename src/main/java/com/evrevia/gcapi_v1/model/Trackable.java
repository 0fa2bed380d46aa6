package com.evrevia.gcapi_v1.model;

import c.k.c.a.c_2;

import java.util.List;

/**
 * A Trackable contains the information about a trackable, including its
 * owner, holder, current geocache, logs and images.
 * 
 */
public class Trackable {
	/**
	 * All fields start as null. The Boolean, Integer and Double fields are boxed, so null stays a
	 * separate state from false or zero.
	 */
	@c_2("referenceCode")
    public String referenceCode = null;
	@c_2("iconUrl")
    public String iconUrl = null;
	@c_2("name")
    public String name = null;
	@c_2("goal")
    public String goal = null;
	@c_2("description")
    public String description = null;
	/**
	 * releasedDate and lastDiscoveredDate are kept as plain strings; this class never parses them.
	 */
	@c_2("releasedDate")
    public String releasedDate = null;
	@c_2("originCountry")
    public String originCountry = null;
	@c_2("originLocation")
    public Location originLocation = null;
	@c_2("allowedToBeCollected")
    public Boolean allowedToBeCollected = null;
	@c_2("ownerCode")
    public String ownerCode = null;
	/**
	 * owner and holder hold full objects next to ownerCode and holderCode. Nothing here keeps each
	 * pair consistent, and equals compares all four separately.
	 */
	@c_2("owner")
    public User owner = null;
	@c_2("holderCode")
    public String holderCode = null;
	@c_2("holder")
    public User holder = null;
	@c_2("inHolderCollection")
    public Boolean inHolderCollection = null;
	@c_2("currentGeocacheCode")
    public String currentGeocacheCode = null;
	@c_2("isMissing")
    public Boolean isMissing = null;
	@c_2("type")
    public String type = null;
	@c_2("trackableType")
    public TrackableType trackableType = null;
	/**
	 * imageCount is stored as received and is never checked against the size of images.
	 */
	@c_2("imageCount")
    public Integer imageCount = null;
	@c_2("trackingNumber")
    public String trackingNumber = null;
	@c_2("url")
    public String url = null;
	@c_2("currentGeocacheName")
    public String currentGeocacheName = null;
	/**
	 * Both distances are kept as received; this class never derives one from the other.
	 */
	@c_2("kilometersTraveled")
    public Double kilometersTraveled = null;
	@c_2("milesTraveled")
    public Double milesTraveled = null;
	@c_2("lastDiscoveredDate")
    public String lastDiscoveredDate = null;
	/**
	 * The lists stay null rather than empty when not set, so check for null before iterating.
	 */
	@c_2("trackableLogs")
    public List<TrackableLog> trackableLogs = null;
	@c_2("images")
    public List<Image> images = null;

	
	/**
	 * Returns the <code>currentGeocacheCode</code> attribute.
	 * @return currentGeocacheCode
	 */
	public String getCurrentGeocacheCode() {
		return currentGeocacheCode;
	}
	
	/**
	 * Returns the <code>description</code> attribute.
	 * @return description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns the <code>goal</code> attribute.
	 * @return goal
	 */
	public String getGoal() {
		return goal;
	}
	
	/**
	 * Returns the <code>holder</code> attribute.
	 * @return holder
	 */
	public User getHolder() {
		return holder;
	}
	
	/**
	 * Returns the <code>iconUrl</code> attribute.
	 * @return iconUrl
	 */
	public String getIconUrl() {
		return iconUrl;
	}
	
	/**
	 * Returns the <code>name</code> attribute.
	 * @return name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the <code>owner</code> attribute.
	 * @return owner
	 */
	public User getOwner() {
		return owner;
	}
	
	/**
	 * Returns the <code>referenceCode</code> attribute.
	 * @return referenceCode
	 */
	public String getReferenceCode() {
		return referenceCode;
	}
	
	/**
	 * Returns the <code>trackableType</code> attribute.
	 * @return trackableType
	 */
	public TrackableType getTrackableType() {
		return trackableType;
	}
	
	/**
	 * Returns the <code>trackingNumber</code> attribute.
	 * @return trackingNumber
	 */
	public String getTrackingNumber() {
		return trackingNumber;
	}

	

	  /**
	   * Compares all 27 fields, including the nested owner, holder, location, type, logs and
	   * images. Two trackables with the same referenceCode still differ if any nested value
	   * differs. The getClass() check keeps subclass instances unequal.
	   */
	  @Override
	  public boolean equals(Object o) {
	    if (this == o) {
	      return true;
	    }
	    if (o == null || getClass() != o.getClass()) {
	      return false;
	    }
	    Trackable trackable = (Trackable) o;
	    return l.a.a.b.c_2.a(this.referenceCode, trackable.referenceCode) &&
	        l.a.a.b.c_2.a(this.iconUrl, trackable.iconUrl) &&
	        l.a.a.b.c_2.a(this.name, trackable.name) &&
	        l.a.a.b.c_2.a(this.goal, trackable.goal) &&
	        l.a.a.b.c_2.a(this.description, trackable.description) &&
	        l.a.a.b.c_2.a(this.releasedDate, trackable.releasedDate) &&
	        l.a.a.b.c_2.a(this.originCountry, trackable.originCountry) &&
	        l.a.a.b.c_2.a(this.originLocation, trackable.originLocation) &&
	        l.a.a.b.c_2.a(this.allowedToBeCollected, trackable.allowedToBeCollected) &&
	        l.a.a.b.c_2.a(this.ownerCode, trackable.ownerCode) &&
	        l.a.a.b.c_2.a(this.owner, trackable.owner) &&
	        l.a.a.b.c_2.a(this.holderCode, trackable.holderCode) &&
	        l.a.a.b.c_2.a(this.holder, trackable.holder) &&
	        l.a.a.b.c_2.a(this.inHolderCollection, trackable.inHolderCollection) &&
	        l.a.a.b.c_2.a(this.currentGeocacheCode, trackable.currentGeocacheCode) &&
	        l.a.a.b.c_2.a(this.isMissing, trackable.isMissing) &&
	        l.a.a.b.c_2.a(this.type, trackable.type) &&
	        l.a.a.b.c_2.a(this.trackableType, trackable.trackableType) &&
	        l.a.a.b.c_2.a(this.imageCount, trackable.imageCount) &&
	        l.a.a.b.c_2.a(this.trackingNumber, trackable.trackingNumber) &&
	        l.a.a.b.c_2.a(this.url, trackable.url) &&
	        l.a.a.b.c_2.a(this.currentGeocacheName, trackable.currentGeocacheName) &&
	        l.a.a.b.c_2.a(this.kilometersTraveled, trackable.kilometersTraveled) &&
	        l.a.a.b.c_2.a(this.milesTraveled, trackable.milesTraveled) &&
	        l.a.a.b.c_2.a(this.lastDiscoveredDate, trackable.lastDiscoveredDate) &&
	        l.a.a.b.c_2.a(this.trackableLogs, trackable.trackableLogs) &&
	        l.a.a.b.c_2.a(this.images, trackable.images);
	  }

	  /**
	   * Must name the same fields as equals so equal trackables hash alike; change both together.
	   * The cost grows with the nested lists and objects.
	   */
	  @Override
	  public int hashCode() {
	    return l.a.a.b.c_2.a(referenceCode, iconUrl, name, goal, description, releasedDate, originCountry, originLocation, allowedToBeCollected, ownerCode, owner, holderCode, holder, inHolderCollection, currentGeocacheCode, isMissing, type, trackableType, imageCount, trackingNumber, url, currentGeocacheName, kilometersTraveled, milesTraveled, lastDiscoveredDate, trackableLogs, images);
	  }

	  /**
	   * Nested objects and lists go through toIndentedString, so their own multi-line output sits
	   * one level under the field label.
	   */
	  @Override
	  public String toString()  {
	    StringBuilder sb = new StringBuilder();
	    sb.append("class Trackable {\n");
	    
	    sb.append("    referenceCode: ").append(toIndentedString(referenceCode)).append("\n");
	    sb.append("    iconUrl: ").append(toIndentedString(iconUrl)).append("\n");
	    sb.append("    name: ").append(toIndentedString(name)).append("\n");
	    sb.append("    goal: ").append(toIndentedString(goal)).append("\n");
	    sb.append("    description: ").append(toIndentedString(description)).append("\n");
	    sb.append("    releasedDate: ").append(toIndentedString(releasedDate)).append("\n");
	    sb.append("    originCountry: ").append(toIndentedString(originCountry)).append("\n");
	    sb.append("    originLocation: ").append(toIndentedString(originLocation)).append("\n");
	    sb.append("    allowedToBeCollected: ").append(toIndentedString(allowedToBeCollected)).append("\n");
	    sb.append("    ownerCode: ").append(toIndentedString(ownerCode)).append("\n");
	    sb.append("    owner: ").append(toIndentedString(owner)).append("\n");
	    sb.append("    holderCode: ").append(toIndentedString(holderCode)).append("\n");
	    sb.append("    holder: ").append(toIndentedString(holder)).append("\n");
	    sb.append("    inHolderCollection: ").append(toIndentedString(inHolderCollection)).append("\n");
	    sb.append("    currentGeocacheCode: ").append(toIndentedString(currentGeocacheCode)).append("\n");
	    sb.append("    isMissing: ").append(toIndentedString(isMissing)).append("\n");
	    sb.append("    type: ").append(toIndentedString(type)).append("\n");
	    sb.append("    trackableType: ").append(toIndentedString(trackableType)).append("\n");
	    sb.append("    imageCount: ").append(toIndentedString(imageCount)).append("\n");
	    sb.append("    trackingNumber: ").append(toIndentedString(trackingNumber)).append("\n");
	    sb.append("    url: ").append(toIndentedString(url)).append("\n");
	    sb.append("    currentGeocacheName: ").append(toIndentedString(currentGeocacheName)).append("\n");
	    sb.append("    kilometersTraveled: ").append(toIndentedString(kilometersTraveled)).append("\n");
	    sb.append("    milesTraveled: ").append(toIndentedString(milesTraveled)).append("\n");
	    sb.append("    lastDiscoveredDate: ").append(toIndentedString(lastDiscoveredDate)).append("\n");
	    sb.append("    trackableLogs: ").append(toIndentedString(trackableLogs)).append("\n");
	    sb.append("    images: ").append(toIndentedString(images)).append("\n");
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
	    // Example: "line1\nline2" becomes "line1\n    line2". The first line is left as is.
	    return o.toString().replace("\n", "\n    ");
	  }
}

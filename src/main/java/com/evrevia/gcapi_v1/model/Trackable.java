/*
 * Carries one trackable as Gson deserialises it: each field is a public, nullable value filled
 * from the JSON key in its annotation, with nested Location, User, TrackableType, TrackableLog and
 * Image objects for the structured parts. The getters only return fields and cover a subset of
 * them. equals, hashCode and toString each walk all 27 fields in the same order, so a field added
 * to the class must be added to all three to take part in comparison and printing.
 */
package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import org.apache.commons.lang3.ObjectUtils;

/**
 * A Trackable contains the information about a trackable, including its
 * owner, holder, current geocache, logs and images.
 * 
 */
public class Trackable {
	@SerializedName("referenceCode")
    public String referenceCode = null;
	@SerializedName("iconUrl")
    public String iconUrl = null;
	@SerializedName("name")
    public String name = null;
	@SerializedName("goal")
    public String goal = null;
	@SerializedName("description")
    public String description = null;
	/**
	 * Dates stay as the raw JSON text with no parsing here, so equality compares the strings
	 * exactly and two spellings of the same instant are unequal.
	 */
	@SerializedName("releasedDate")
    public String releasedDate = null;
	@SerializedName("originCountry")
    public String originCountry = null;
	@SerializedName("originLocation")
    public Location originLocation = null;
	@SerializedName("allowedToBeCollected")
    public Boolean allowedToBeCollected = null;
	/**
	 * The code and the nested User are separate keys filled independently; nothing here checks
	 * that ownerCode matches owner, and either may be null.
	 */
	@SerializedName("ownerCode")
    public String ownerCode = null;
	@SerializedName("owner")
    public User owner = null;
	@SerializedName("holderCode")
    public String holderCode = null;
	@SerializedName("holder")
    public User holder = null;
	/**
	 * Boxed, so a key missing from the JSON stays null, which equals treats as distinct from false
	 * and toString prints as null.
	 */
	@SerializedName("inHolderCollection")
    public Boolean inHolderCollection = null;
	@SerializedName("currentGeocacheCode")
    public String currentGeocacheCode = null;
	@SerializedName("isMissing")
    public Boolean isMissing = null;
	/**
	 * type and trackableType are independent fields with no consistency check; both are compared
	 * and printed.
	 */
	@SerializedName("type")
    public String type = null;
	@SerializedName("trackableType")
    public TrackableType trackableType = null;
	/**
	 * Stored as received and not derived from the size of images, so the count and the list can
	 * disagree.
	 */
	@SerializedName("imageCount")
    public Integer imageCount = null;
	@SerializedName("trackingNumber")
    public String trackingNumber = null;
	@SerializedName("url")
    public String url = null;
	@SerializedName("currentGeocacheName")
    public String currentGeocacheName = null;
	/**
	 * Both distances are read from JSON and neither is converted from the other here. As Double
	 * they compare through Double.equals, so NaN equals NaN but 0.0 and -0.0 differ.
	 */
	@SerializedName("kilometersTraveled")
    public Double kilometersTraveled = null;
	@SerializedName("milesTraveled")
    public Double milesTraveled = null;
	@SerializedName("lastDiscoveredDate")
    public String lastDiscoveredDate = null;
	/**
	 * Lists compare element by element in order, so the same logs in another order make two
	 * trackables unequal, and a null list is not equal to an empty one.
	 */
	@SerializedName("trackableLogs")
    public List<TrackableLog> trackableLogs = null;
	@SerializedName("images")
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
	   * Equality is by value over every field, not by referenceCode alone; getClass stops a
	   * subclass from ever being equal, and nested objects are compared through their own equals.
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
	    return ObjectUtils.equals(this.referenceCode, trackable.referenceCode) &&
	        ObjectUtils.equals(this.iconUrl, trackable.iconUrl) &&
	        ObjectUtils.equals(this.name, trackable.name) &&
	        ObjectUtils.equals(this.goal, trackable.goal) &&
	        ObjectUtils.equals(this.description, trackable.description) &&
	        ObjectUtils.equals(this.releasedDate, trackable.releasedDate) &&
	        ObjectUtils.equals(this.originCountry, trackable.originCountry) &&
	        ObjectUtils.equals(this.originLocation, trackable.originLocation) &&
	        ObjectUtils.equals(this.allowedToBeCollected, trackable.allowedToBeCollected) &&
	        ObjectUtils.equals(this.ownerCode, trackable.ownerCode) &&
	        ObjectUtils.equals(this.owner, trackable.owner) &&
	        ObjectUtils.equals(this.holderCode, trackable.holderCode) &&
	        ObjectUtils.equals(this.holder, trackable.holder) &&
	        ObjectUtils.equals(this.inHolderCollection, trackable.inHolderCollection) &&
	        ObjectUtils.equals(this.currentGeocacheCode, trackable.currentGeocacheCode) &&
	        ObjectUtils.equals(this.isMissing, trackable.isMissing) &&
	        ObjectUtils.equals(this.type, trackable.type) &&
	        ObjectUtils.equals(this.trackableType, trackable.trackableType) &&
	        ObjectUtils.equals(this.imageCount, trackable.imageCount) &&
	        ObjectUtils.equals(this.trackingNumber, trackable.trackingNumber) &&
	        ObjectUtils.equals(this.url, trackable.url) &&
	        ObjectUtils.equals(this.currentGeocacheName, trackable.currentGeocacheName) &&
	        ObjectUtils.equals(this.kilometersTraveled, trackable.kilometersTraveled) &&
	        ObjectUtils.equals(this.milesTraveled, trackable.milesTraveled) &&
	        ObjectUtils.equals(this.lastDiscoveredDate, trackable.lastDiscoveredDate) &&
	        ObjectUtils.equals(this.trackableLogs, trackable.trackableLogs) &&
	        ObjectUtils.equals(this.images, trackable.images);
	  }

	  @Override
	  public int hashCode() {
	    // Combines the same fields as equals; because the fields are public and mutable, changing
	    // one after the object is stored in a hash-based set or map changes its hash and can make
	    // it unfindable there.
	    return ObjectUtils.hashCodeMulti(referenceCode, iconUrl, name, goal, description, releasedDate, originCountry, originLocation, allowedToBeCollected, ownerCode, owner, holderCode, holder, inHolderCollection, currentGeocacheCode, isMissing, type, trackableType, imageCount, trackingNumber, url, currentGeocacheName, kilometersTraveled, milesTraveled, lastDiscoveredDate, trackableLogs, images);
	  }

	  /**
	   * Builds a labelled dump with one field per line; with only name set to Bug, that line reads
	   * four spaces, then name: Bug, and every other line ends in null.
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
	    // Nested objects go through toIndentedString so their own multi-line output stays indented
	    // beneath this label.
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
	    // A list prints through List.toString, which joins its element strings with commas inside
	    // brackets; any newlines inside them are indented as well.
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
	    // A null field prints as the word null instead of throwing on toString.
	    if (o == null) {
	      return "null";
	    }
	    // For nested text class X {\n    a: 1\n} each newline gains four spaces, giving class X
	    // {\n        a: 1\n    }, so the inner line sits eight spaces in and the closing brace
	    // four.
	    return o.toString().replace("\n", "\n    ");
	  }
}

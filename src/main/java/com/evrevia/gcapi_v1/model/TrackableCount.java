package com.evrevia.gcapi_v1.model;

import com.google.gson.annotations.SerializedName;
import org.apache.commons.lang3.ObjectUtils;

/**
 * A trackable count holds the number of trackables of a certain
 * trackable type.
 */
public class TrackableCount {
	@SerializedName("trackableType")
	public TrackableType trackableType = null;
	@SerializedName("count")
	public Integer count = null;
		
	/**
	 * Method to return the count of the trackable type.
	 * @return Count 
	 */
	public Integer getCount() {
		return count;
	}
	
	/**
	 * Returns what kind of trackable type is related to the count.
	 * @return Type of trackable
	 */
	public TrackableType getTrackableType() {
		return trackableType;
	}
	
	/**
	 * Equal only when both the type and the count match. A subclass instance is never equal
	 * because of the getClass() check.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		TrackableCount trackableCount = (TrackableCount) o;
		return ObjectUtils.equals(this.trackableType, trackableCount.trackableType) &&
				ObjectUtils.equals(this.count, trackableCount.count);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, keeping equal counts at the same hash.
		return ObjectUtils.hashCodeMulti(trackableType, count);
	}

	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class TrackableCount {\n");

		sb.append("    trackableType: ").append(toIndentedString(trackableType)).append("\n");
		sb.append("    count: ").append(toIndentedString(count)).append("\n");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Convert the given object to string with each line indented by 4 spaces
	 * (except the first line).
	 */
	private String toIndentedString(Object o) {
		if (o == null) {
			return "null";
		}
		return o.toString().replace("\n", "\n    ");
	}
}

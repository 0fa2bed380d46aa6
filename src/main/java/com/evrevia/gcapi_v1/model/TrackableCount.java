package com.evrevia.gcapi_v1.model;

import c.k.c.a.c_2;

/**
 * A trackable count holds the number of trackables of a certain
 * trackable type.
 */
public class TrackableCount {
	@c_2("trackableType")
	public TrackableType trackableType = null;
	@c_2("count")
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
		return l.a.a.b.c_2.a(this.trackableType, trackableCount.trackableType) &&
				l.a.a.b.c_2.a(this.count, trackableCount.count);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, keeping equal counts at the same hash.
		return l.a.a.b.c_2.a(trackableType, count);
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

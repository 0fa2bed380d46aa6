/*
 * Gson target for a cache's posted position in degrees; the primitive doubles read as 0.0 when a
 * key is missing.
 */
package com.evrevia.gcapi_web.model;

import com.google.gson.annotations.SerializedName;

public class PostedCoordinates {

	@Override
	public String toString() {
		return 
				"PostedCoordinates{" + 
				"latitude = '" + latitude + '\'' + 
				",longitude = '" + longitude + '\'' + 
				"}";
	}

	@SerializedName("latitude")
	public double latitude;

	@SerializedName("longitude")
	public double longitude;
}

/*
 * Gson target for the user's corrected position in degrees; a missing key leaves its primitive
 * double at 0.0, and toString quotes both values.
 */
package com.evrevia.gcapi_web.model;

import com.google.gson.annotations.SerializedName;

public class UserCorrectedCoordinates {

	@Override
	public String toString() {
		return 
				"UserCorrectedCoordinates{" + 
				"latitude = '" + latitude + '\'' + 
				",longitude = '" + longitude + '\'' + 
				"}";
	}

	@SerializedName("latitude")
	public double latitude;

	@SerializedName("longitude")
	public double longitude;
}

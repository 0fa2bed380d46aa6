/*
 * Sends a corrected coordinate for a cache to the "SaveUserWaypoint" POST service. The constructor
 * fills in the token, cache code, coordinates, optional ID and a localized description. It then
 * calls execute with a progress message, so everything is set before the request starts.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.SaveUserWaypointResult;

public class SaveUserWaypointRequest extends GcApiRequest {
	/**
	 * ID is a boxed Integer and may be null. The Latitude and Longitude floats are copied
	 * unchanged.
	 */
	public SaveUserWaypointRequest(Context ctx, String CacheCode, float Latitude, float Longitude, Integer ID, IGCApiCallback callback) {
		this.serviceName = "SaveUserWaypoint";
		this.httpMethod = HttpMethod.POST;
		this.callback = callback;
		this.resultClass = SaveUserWaypointResult.class;

		this.AccessToken = GcApiClient.getInstance().getAccessTokenOrDefault();
		this.CacheCode = CacheCode;
		this.Latitude = Latitude;
		this.Longitude = Longitude;
		// Every waypoint saved through this constructor is flagged as a corrected coordinate,
		// whatever the caller passes.
		this.IsCorrectedCoordinate = true;
		this.ID = ID;
		// The description text comes from a string resource, so it follows the device language.
		this.Description = ctx.getString(R.string.coordinate_override);
		execute(ctx, ctx.getString(R.string.sending_coords_to_gc));
	}

	public String AccessToken, Description, CacheCode;
	public float Latitude, Longitude;
	public boolean IsCorrectedCoordinate;
	public Integer ID;
}

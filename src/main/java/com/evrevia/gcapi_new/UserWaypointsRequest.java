/*
 * Loads the user's own waypoints for one cache with a GET call to "GetUserWaypoints", then
 * executes immediately with a loading message.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.GetUserWaypointsResult;

public class UserWaypointsRequest extends GcApiRequest {
	public UserWaypointsRequest(Context ctx, String CacheCode, IGCApiCallback callback) {
		this.serviceName = "GetUserWaypoints";
		this.httpMethod = HttpMethod.GET;
		this.callback = callback;
		this.resultClass = GetUserWaypointsResult.class;

		// As a GET request, it passes the token and cache code through addParam instead of the
		// public fields that the POST requests use.
		this.addParam("accessToken", GcApiClient.getInstance().getAccessTokenOrDefault());
		this.addParam("cacheCode", CacheCode);
		execute(ctx, ctx.getString(R.string.loading_user_wpts));
	}
}

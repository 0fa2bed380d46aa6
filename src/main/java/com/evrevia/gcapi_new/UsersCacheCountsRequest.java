/*
 * Asks the "GetUsersCacheCounts" POST service for cache counts of a single user name, executing at
 * once with a loading message.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.UsersCacheCountsResult;

public class UsersCacheCountsRequest extends GcApiRequest {
	public UsersCacheCountsRequest(Context ctx, String userName, IGCApiCallback callback) {
		this.serviceName = "GetUsersCacheCounts";
		this.httpMethod = HttpMethod.POST;
		this.callback = callback;
		this.resultClass = UsersCacheCountsResult.class;

		this.AccessToken = GcApiClient.getInstance().getAccessTokenOrDefault();
		// The service field is an array, so the one name is wrapped in a single-element array.
		this.Usernames = new String[] { userName };
		execute(ctx, ctx.getString(R.string.loading_user_cache_cnt));
	}

	public String[] Usernames;
	public String AccessToken;
}

/*
 * Builds a POST request to the "GetAnotherUsersProfile" service for one user ID and runs it from
 * inside the constructor. The access token, user ID and nested profile options are public fields.
 * Of the options, only souvenir data is requested; every other section is off by default.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.GetUserProfileResult;

public class AnotherUserProfileRequest extends GcApiRequest {

	/**
	 * Field initializers, including the ProfileOptions object, run before this body in Java. All
	 * fields are therefore filled in by the time execute is reached at the end.
	 */
	public AnotherUserProfileRequest(Context ctx, long UserID, IGCApiCallback callback) {
		this.serviceName = "GetAnotherUsersProfile";
		this.httpMethod = HttpMethod.POST;
		this.callback = callback;
		this.resultClass = GetUserProfileResult.class;

		this.AccessToken = GcApiClient.getInstance().getAccessTokenOrDefault();
		this.UserID = UserID;
		execute(ctx, null);
	}

	public String AccessToken;
	public Long UserID;
	public ProfileOptions ProfileOptions = new ProfileOptions();

	/**
	 * Each flag selects one profile section to ask for.
	 */
	protected static class ProfileOptions {
		public boolean GeocacheData = false;
		public boolean TrackableData = false;
		public boolean PublicProfileData = false;
		public boolean ChallengesData = false;
		public boolean FavoritePointsData = false;
		public boolean SouvenirData = true;
	}
}

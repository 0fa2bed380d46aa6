/*
 * Fetching another user's profile is a POST request. The body holds the token, a nested set of
 * option flags and the user id, and the request is sent from the constructor.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.GetUserProfileResult;

public class GetAnotherUsersProfileApi extends GcApiRequest {

    // ========== Data type classes ==========

    protected static class UserProfileOptions {
        public boolean GeocacheData = true;
        public boolean TrackableData = true;
        public boolean ChallengesData = false;
        public boolean FavoritePointsData = false;
        public boolean PublicProfileData = false;
        public boolean SouvenirData = true;
    }

    // ========== Fields ==========

    public String AccessToken;
    /**
     * Each request gets a fresh options object with the defaults above.
     */
    public UserProfileOptions ProfileOptions = new UserProfileOptions();
    public Long UserID;

    // ========== Constructors ==========

    public GetAnotherUsersProfileApi(final Context context, final long userId, final IGCApiCallback callback) {
        this.serviceName = "GetAnotherUsersProfile";
        this.httpMethod = HttpMethod.POST;
        this.callback = callback;
        this.resultClass = GetUserProfileResult.class;

        AccessToken = GcApiClient.getInstance().getAccessTokenOrDefault();
        // The primitive long is boxed into the Long field that goes into the body.
        UserID = userId;

        execute(context, context.getString(R.string.loading_profile));
    }
}

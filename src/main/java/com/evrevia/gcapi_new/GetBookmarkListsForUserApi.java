/*
 * Fetching the bookmark lists of the user who owns the current access token is a GET request. It
 * is sent from the constructor.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.BookmarkListsByUserIDResult;

public class GetBookmarkListsForUserApi extends GcApiRequest {

    // ========== Constructors ==========

    public GetBookmarkListsForUserApi(final Context context, final IGCApiCallback callback) {
        this.serviceName = "GetBookmarkListsForUser";
        this.httpMethod = HttpMethod.GET;
        this.callback = callback;
        // Parses into the same result class as the request by user id.
        this.resultClass = BookmarkListsByUserIDResult.class;

        addParam("accessToken", GcApiClient.getInstance().getAccessTokenOrDefault());
        execute(context, context.getString(R.string.loading_bm_list));
    }

}

/*
 * Fetching the bookmark lists of a given user id is a GET request. The token and the id go as
 * query parameters, and the request is sent at once.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.BookmarkListsByUserIDResult;

public class GetBookmarkListsByUserIdApi extends GcApiRequest {

    // ========== Constructors ==========

    public GetBookmarkListsByUserIdApi(final Context context, final int userId, final IGCApiCallback callback) {
        this.serviceName = "GetBookmarkListsByUserID";
        this.httpMethod = HttpMethod.GET;
        this.callback = callback;
        this.resultClass = BookmarkListsByUserIDResult.class;

        addParam("accessToken", GcApiClient.getInstance().getAccessTokenOrDefault());
        // The int id is sent as decimal text, e.g. 1234 becomes userID=1234.
        addParam("userID", String.valueOf(userId));
        execute(context, context.getString(R.string.loading_bm_list));
    }

}

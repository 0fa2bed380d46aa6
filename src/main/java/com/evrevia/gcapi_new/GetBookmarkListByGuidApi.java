/*
 * Fetching one bookmark list by its GUID is a POST request. The token and the GUID go in the JSON
 * body, and the request is sent from the constructor.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.BookmarkListByGuidResult;

public class GetBookmarkListByGuidApi extends GcApiRequest {

    // ========== Fields ==========

    public String AccessToken;
    public String BookmarkListGuid;

    // ========== Constructors ==========

    public GetBookmarkListByGuidApi(final Context context, final String bookmarkListGuid, final IGCApiCallback callback) {
        this.serviceName = "GetBookmarkListByGuid";
        // POST means the public fields below, not query parameters, carry the data.
        this.httpMethod = HttpMethod.POST;
        this.callback = callback;
        this.resultClass = BookmarkListByGuidResult.class;

        AccessToken = GcApiClient.getInstance().getAccessTokenOrDefault();
        BookmarkListGuid = bookmarkListGuid;

        // Shares its progress text with the requests that fetch lists of bookmark lists.
        execute(context, context.getString(R.string.loading_bm_list));
    }
}

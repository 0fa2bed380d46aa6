/*
 * Adding the given cache codes to a bookmark list is a POST request. Its body is the JSON of the
 * public fields, and the request goes out as soon as the constructor runs.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.StatusOnlyResult;

public class AddGeocachesToBookmarkListApi extends GcApiRequest {

    // ========== Fields ==========

    public String AccessToken;
    /**
     * Gson writes this as a JSON array in the POST body, alongside the token and list id.
     */
    public String[] CacheCodes;
    public String BookmarkListGuid;

    // ========== Constructors ==========

    public AddGeocachesToBookmarkListApi(final Context context, final String[] cacheCodes, final String bookmarkListGuid, final IGCApiCallback callback) {
        this.serviceName = "AddGeocachesToBookmarkList";
        this.httpMethod = HttpMethod.POST;
        this.callback = callback;
        this.resultClass = StatusOnlyResult.class;

        // Read once at construction, so a token refreshed later does not reach this request.
        AccessToken = GcApiClient.getInstance().getAccessTokenOrDefault();
        CacheCodes = new String[1];
        CacheCodes = cacheCodes;
        BookmarkListGuid = bookmarkListGuid;

        // Constructing the object sends the request and shows a progress dialog; the callback gets
        // the StatusOnlyResult when the reply arrives.
        execute(context, context.getString(R.string.adding_cache));
    }
}

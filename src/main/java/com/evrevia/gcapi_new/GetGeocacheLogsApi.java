/*
 * Fetching one page of logs for a cache is a GET request. The cache code, a start index and a
 * fixed page size go as query parameters.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.GetGeocacheLogsByCacheCodeResult;

public class GetGeocacheLogsApi extends GcApiRequest {

    // ========== Constructors ==========

    public GetGeocacheLogsApi(final Context context, final String cacheCode, final int startIndex, final IGCApiCallback callback) {
        this.serviceName = "GetGeocacheLogsByCacheCode";
        this.httpMethod = HttpMethod.GET;
        this.callback = callback;
        this.resultClass = GetGeocacheLogsByCacheCodeResult.class;

        addParam("accessToken", GcApiClient.getInstance().getAccessTokenOrDefault());
        addParam("cacheCode", cacheCode);
        // Sent as text; the caller picks the start index for each page.
        addParam("startIndex", "" + startIndex);
        // The page size is fixed at 30 here and cannot be set by callers.
        addParam("maxPerPage", "30");
        execute(context, context.getString(R.string.loading_logs));

    }
}

/*
 * Requesting the API usage limits is a GET request with only the access token. It runs without a
 * progress dialog.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.GetApiLimitsResult;

public class GetApiLimitsApi extends GcApiRequest {

    // ========== Constructors ==========

    public GetApiLimitsApi(final Context context, final IGCApiCallback callback) {
        this.serviceName = "GetAPILimits";
        this.httpMethod = HttpMethod.GET;
        this.callback = callback;
        this.resultClass = GetApiLimitsResult.class;

        addParam("accessToken", GcApiClient.getInstance().getAccessTokenOrDefault());
        // A null operation makes execute skip the progress dialog, so the call runs silently.
        execute(context, null);
    }

}

/*
 * Looking up a trackable by its tracking number is a GET request that asks for no trackable logs.
 * It is sent at once with the standard loading message.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.GetTrackablesByTrackingNumberResult;

public class GetTrackablesByTrackingNumberApi extends GcApiRequest {

    // ========== Constructors ==========

    public GetTrackablesByTrackingNumberApi(final Context context, final String trackingNumber, final IGCApiCallback callback) {
        this.serviceName = "GetTrackablesByTrackingNumber";
        this.httpMethod = HttpMethod.GET;
        this.callback = callback;
        this.resultClass = GetTrackablesByTrackingNumberResult.class;

        addParam("accessToken", GcApiClient.getInstance().getAccessTokenOrDefault());
        addParam("trackingNumber", trackingNumber);
        // A log count of 0 asks for no logs, as the lookup by code does.
        addParam("trackableLogCount", "0");
        execute(context, context.getString(R.string.loading_tb_info));
    }

}

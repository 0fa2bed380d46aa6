/*
 * Looking up a trackable by its code is a GET request that asks for no trackable logs. It is sent
 * from the constructor.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.GetTrackablesByTBCodeResult;

public class GetTrackablesByTbCodeApi extends GcApiRequest {

    // ========== Constructors ==========

    public GetTrackablesByTbCodeApi(final Context context, final String tbCode, final IGCApiCallback callback) {
        this.serviceName = "GetTrackablesByTBCode";
        this.httpMethod = HttpMethod.GET;
        this.callback = callback;
        this.resultClass = GetTrackablesByTBCodeResult.class;

        addParam("accessToken", GcApiClient.getInstance().getAccessTokenOrDefault());
        addParam("tbCode", tbCode);
        // A log count of 0 asks for the trackable's details only.
        addParam("trackableLogCount", "0");
        execute(context, context.getString(R.string.loading_tb_info));
    }

}

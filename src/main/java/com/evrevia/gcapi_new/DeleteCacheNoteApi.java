/*
 * Deleting the note on one cache is a GET request. The token and cache code go as query
 * parameters, and the request is sent from the constructor.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.StatusOnlyResult;

public class DeleteCacheNoteApi extends GcApiRequest {

    // ========== Constructors ==========

    public DeleteCacheNoteApi(final Context context, final String cacheCode, final IGCApiCallback callback) {
        this.serviceName = "DeleteCacheNote";
        // GET requests carry their data only through addParam; this class has no body fields.
        this.httpMethod = HttpMethod.GET;
        this.callback = callback;
        this.resultClass = StatusOnlyResult.class;

        addParam("accessToken", GcApiClient.getInstance().getAccessTokenOrDefault());
        // addParam skips null values, so a null cacheCode leaves the parameter out of the URL
        // instead of sending an empty one.
        addParam("cacheCode", cacheCode);
        execute(context, context.getString(R.string.deleting_user_note));
    }

}

/*
 * Deleting one user waypoint by its numeric id is a GET request. The request is sent as soon as
 * the object is built.
 */
package com.evrevia.gcapi_new;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.api.GcApiClient;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.results.StatusOnlyResult;

public class DeleteUserWaypointApi extends GcApiRequest {

    // ========== Constructors ==========

    public DeleteUserWaypointApi(final Context context, final int waypointId, final IGCApiCallback callback) {
        this.serviceName = "DeleteUserWaypoint";
        this.httpMethod = HttpMethod.GET;
        this.callback = callback;
        this.resultClass = StatusOnlyResult.class;

        addParam("accessToken", GcApiClient.getInstance().getAccessTokenOrDefault());
        // The int is turned into text for the query, e.g. 42 becomes waypointID=42.
        addParam("waypointID", "" + waypointId);
        execute(context, context.getString(R.string.deleting_user_wpts));
    }

}

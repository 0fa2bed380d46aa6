/*
 * Gson model for a login response, holding the request Status and the access token read from JSON.
 */
package com.evrevia.gcapi_labs.model;

import com.google.gson.annotations.SerializedName;

public class LoginResult {
    @SerializedName("Status")
    public Status mStatus;

    @SerializedName("GroundspeakAccessToken")
    public String mGroundspeakAccessToken;

    public String getGroundspeakAccessToken() {
        return mGroundspeakAccessToken;
    }
}

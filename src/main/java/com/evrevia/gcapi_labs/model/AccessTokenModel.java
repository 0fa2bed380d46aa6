/*
 * Gson fills the single token field from JSON by reflection; with no setter, callers can only read
 * the token back.
 */
package com.evrevia.gcapi_labs.model;

import com.google.gson.annotations.SerializedName;

public class AccessTokenModel {
    @SerializedName("GroundspeakAccessToken")
    private String groundspeakAccessToken;

    public String getGroundspeakAccessToken() {
        return groundspeakAccessToken;
    }
}

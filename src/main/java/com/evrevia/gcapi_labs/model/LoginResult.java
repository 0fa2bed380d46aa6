package com.evrevia.gcapi_labs.model;

import c.k.c.a.c_2;

/**
 * Neither field has an initializer, so an absent property stays null.
 */
public class LoginResult {
    @c_2("Status")
    public Status mStatus;

    @c_2("GroundspeakAccessToken")
    public String mGroundspeakAccessToken;

    public String getGroundspeakAccessToken() {
        return mGroundspeakAccessToken;
    }
}

/*
 * Holds one account entry read from JSON, with the public GUID and username bound to their JSON
 * keys; either field stays null when its key is absent.
 */
package com.evrevia.gcapi_internal.model;

import com.google.gson.annotations.SerializedName;

public class AccountSummary {
    @SerializedName("publicGuid")
    public String publicGuid = null;

    @SerializedName("username")
    public String username = null;

    public String getPublicGuid() {
        return publicGuid;
    }

    public String getUserName() {
        return username;
    }
}

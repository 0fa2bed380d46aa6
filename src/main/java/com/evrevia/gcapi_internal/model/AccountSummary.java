package com.evrevia.gcapi_internal.model;

import c.k.c.a.c_2;

/**
 * Both fields start as null, so a missing guid or username reaches callers as null.
 */
public class AccountSummary {
    @c_2("publicGuid")
    public String publicGuid = null;

    @c_2("username")
    public String username = null;

    public String getPublicGuid() {
        return publicGuid;
    }

    public String getUserName() {
        return username;
    }
}

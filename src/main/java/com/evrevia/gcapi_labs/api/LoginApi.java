package com.evrevia.gcapi_labs.api;

import com.evrevia.gcapi_labs.model.LoginResult;

import m.b_2;
import m.c.a_2;
import m.c.k_2;
import m.c.o;

public interface LoginApi {
    /**
     * The format=json query is baked into the path string, so every login call carries it whatever
     * the caller passes.
     */
    @o("LiveV6/Geocaching.svc/internal/Login?format=json")
    @k_2("Content-Type: application/json; charset=UTF-8")
    b_2<LoginResult> login(@a_2 String user);
}

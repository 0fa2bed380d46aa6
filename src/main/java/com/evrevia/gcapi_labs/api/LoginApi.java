/*
 * Retrofit interface for logging in; the returned Call does nothing until the caller executes or
 * enqueues it.
 */
package com.evrevia.gcapi_labs.api;

import com.evrevia.gcapi_labs.model.LoginResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LoginApi {
    @POST("LiveV6/Geocaching.svc/internal/Login?format=json")
    @Headers("Content-Type: application/json; charset=UTF-8")
    Call<LoginResult> login(@Body String user);
}

package com.evrevia.gcapi_web.api;

import com.evrevia.gcapi_web.model.UserLookup;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The website's JSON endpoints, reached through {@link com.evrevia.gcapi_web.WebClient} (relative
 * to www.geocaching.com, signed in by its login interceptor).
 */
public interface WebApi {
    /**
     * The account's settings; "preference" holds "dateFormat" and "locale". The time only keeps
     * caches from answering.
     */
    @GET("api/proxy/web/v1/users/{referenceCode}/settings")
    Observable<JsonObject> userSettings(@Path("referenceCode") String referenceCode, @Query("_") long time);

    /** The account with this user name, with its numeric id. */
    @GET("api/proxy/web/v1/users/lookup")
    Observable<UserLookup> nameLookupWithId(@Query("username") String userName);
}

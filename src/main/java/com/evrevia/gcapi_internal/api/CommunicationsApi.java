/*
 * Declares one GET call that sends the given name as the usernameStartsWith query and emits the
 * list of matching account summaries.
 */
package com.evrevia.gcapi_internal.api;

import com.evrevia.gcapi_internal.model.AccountSummary;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CommunicationsApi {

    @GET("api/accountsummary")
    Observable<List<AccountSummary>> getUserGuid(@Query("usernameStartsWith") String userName);

}

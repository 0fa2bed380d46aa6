package com.evrevia.gcapi_v1.api;

import com.evrevia.gcapi_v1.model.LogDraft;
import com.evrevia.gcapi_v1.model.PostLogDraft;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Create and list the current user's log drafts. Both use the same v1/logdrafts path: POST with a
 * JSON body creates a draft, and GET with skip, take and sort pages through drafts.
 */
public interface LogDraftsApi {

  /**
   * Create a new log draft
   * 
   * @param postLogDraft LogDraft to create (required)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;LogDraft&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("v1/logdrafts")
  Observable<LogDraft> logDraftsCreateDraft(@Body PostLogDraft postLogDraft, @Query("fields") String fields);

  /**
   * Get drafts of the current user
   * 
   * @param skip Skip the first x items (optional)
   * @param take The number of simultaneous items (optional)
   * @param sort Sort list (optional)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;Page&lt;List&lt;LogDraft&gt;&gt;&gt;
   */
  @GET("v1/logdrafts")
  Observable<Result<List<LogDraft>>> logDraftsGetUserDrafts(@Query("skip") Integer skip, @Query("take") Integer take, @Query("sort") String sort, @Query("fields") String fields);

}

package com.evrevia.gcapi_v1.api;

import com.evrevia.gcapi_v1.model.PostTrackableLog;
import com.evrevia.gcapi_v1.model.TrackableLog;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * One call: POST a trackable log as JSON. The fields argument narrows the TrackableLog that is
 * returned.
 */
public interface TrackableLogsApi {

  /**
   * Create a new trackable log
   * 
   * @param postTrackableLog TrackableLog to create (required)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;TrackableLog&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("v1/trackablelogs")
  Observable<TrackableLog> trackableLogsCreateTrackableLog(@Body PostTrackableLog postTrackableLog, @Query("fields") String fields);

}

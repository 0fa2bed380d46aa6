package com.evrevia.gcapi_v1.api;

import com.evrevia.gcapi_v1.model.Trackable;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Trackable reads. In both methods fields comes before expand, the reverse of GeocachesApi.
 * Positional calls must follow this order.
 */
public interface TrackablesApi {

  /**
   * Get trackable details
   * 
   * @param referenceCode Reference code of the object (required)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @param expand Expand additional references (optional)
   * @return Observable&lt;Trackable&gt;
   */
  @GET("v1/trackables/{referenceCode}")
  Observable<Trackable> trackablesGetTrackable(@Path("referenceCode") String referenceCode, @Query("fields") String fields, @Query("expand") String expand);

  /**
   * Get trackables
   * 
   * @param referenceCodes Reference codes of the trackables
   * @param type Type of the trackables
   * @param skip Skip the first x items (optional)
   * @param take The number of simultaneous items (optional)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @param expand Expand additional references (optional)
   * @return Observable&lt;Page&lt;List&lt;Trackable&gt;&gt;&gt;
   */
  @GET("v1/trackables")
  Observable<Result<List<Trackable>>> trackablesGetUserTrackables(@Query("referenceCodes") String referenceCodes, @Query("type") String type, @Query("skip") Integer skip, @Query("take") Integer take, @Query("fields") String fields, @Query("expand") String expand);

}

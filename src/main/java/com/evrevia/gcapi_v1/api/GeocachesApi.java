package com.evrevia.gcapi_v1.api;

import com.evrevia.gcapi_v1.model.Coordinates;
import com.evrevia.gcapi_v1.model.Geocache;
import com.evrevia.gcapi_v1.model.GeocacheLog;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Reads of geocaches and their logs, plus the final-coordinate check. Optional arguments are
 * object types so callers can pass null for any of them.
 */
public interface GeocachesApi {

  /**
   * Check a final coordinate
   * 
   * @param referenceCode Reference code of the object (required)
   * @param coordinates Coordinate validate (required)
   * @return Observable&lt;Result&lt;Geocache&gt;&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("v1/geocaches/{referenceCode}/finalcoordinates")
  Observable<Response<Geocache>> geocachesCheckFinalCoordinates(@Path("referenceCode") String referenceCode, @Body Coordinates coordinates);

  /**
   * Get a geocache
   * 
   * @param referenceCode Reference code of the object (required)
   * @param lite Return short descriptions for Geocaches and Geocache Logs (optional)
   * @param expand Expand additional references (optional)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;Geocache&gt;
   */
  @GET("v1/geocaches/{referenceCode}")
  Observable<Geocache> geocachesGetGeocache(@Path("referenceCode") String referenceCode, @Query("lite") Boolean lite, @Query("expand") String expand, @Query("fields") String fields);

  /**
   * Get multiple geocaches
   * 
   * @param referenceCodes comma separated list of reference codes (required)
   * @param lite Return short descriptions for Geocaches and Geocache Logs (optional)
   * @param expand Expand additional references (optional)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;List&lt;Geocache&gt;&gt;
   */
  @GET("v1/geocaches")
  Observable<List<Geocache>> geocachesGetGeocaches(@Query("referenceCodes") String referenceCodes, @Query("lite") Boolean lite, @Query("expand") String expand, @Query("fields") String fields);

  /**
   * Get geocache logs
   * 
   * @param referenceCode Reference code of the object (required)
   * @param skip Skip the first x items (optional)
   * @param take The number of simultaneous items (optional)
   * @param expand Expand additional references (optional)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;Page&lt;List&lt;GeocacheLog&gt;&gt;&gt;
   */
  @GET("v1/geocaches/{referenceCode}/geocachelogs")
  Observable<Result<List<GeocacheLog>>> geocachesGetLogs(@Path("referenceCode") String referenceCode, @Query("skip") Integer skip, @Query("take") Integer take, @Query("expand") String expand, @Query("fields") String fields);

  /**
   * Search geocaches
   * Returns a list of geocaches.
   * @param q Search query (required)
   * @param sort Sort list (optional)
   * @param lite Return short descriptions for Geocaches and Geocache Logs (optional)
   * @param skip Skip the first x items (optional)
   * @param take The number of simultaneous items (optional)
   * @param expand Expand additional references (optional)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;List&lt;Geocache&gt;&gt;
   */
  @GET("v1/geocaches/search")
  Observable<List<Geocache>> geocachesSearch(@Query("q") String q, @Query("sort") String sort, @Query("lite") Boolean lite, @Query("skip") Integer skip, @Query("take") Integer take, @Query("expand") String expand, @Query("fields") String fields);

}

package com.evrevia.gcapi_v1.api;

import com.evrevia.gcapi_v1.model.Coordinates;

import io.reactivex.Completable;
import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Corrected final coordinates of one geocache. PUT replaces them with the JSON body and DELETE
 * removes them. The upsert reply is typed Object, so no model class is bound to it.
 */
public interface UserWaypointsApi {

  /**
   * Delete corrected final coordinates
   * 
   * @param referenceCode Reference code of the object (required)
   * @return Completable
   */
  @DELETE("v1/geocaches/{referenceCode}/correctedcoordinates")
  Completable userWaypointsDeleteCorrectedCoordinates(@Path("referenceCode") String referenceCode);

  /**
   * Add or update corrected final coordinates
   * 
   * @param referenceCode Reference code of the object (required)
   * @param coordinates Coordinates that replace the current waypoint (required)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;Object&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PUT("v1/geocaches/{referenceCode}/correctedcoordinates")
  Observable<Object> userWaypointsUpsertCorrectedCoordinates(@Path("referenceCode") String referenceCode, @Body Coordinates coordinates, @Query("fields") String fields);

}

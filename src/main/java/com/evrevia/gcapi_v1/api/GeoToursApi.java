package com.evrevia.gcapi_v1.api;

import com.evrevia.gcapi_v1.model.GeoTour;
import com.evrevia.gcapi_v1.model.Geocache;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paged reads of geo tours and of the geocaches in one tour. The tour's reference code fills the
 * {referenceCode} path segment, so it is required. Every other argument is an object type and may
 * be passed as null.
 */
public interface GeoToursApi {

  /**
   * Get geo tours
   * 
   * @param sort Sort list (optional)
   * @param skip Skip the first x items (optional)
   * @param take The number of simultaneous items (optional)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;Page&lt;List&lt;GeoTour&gt;&gt;&gt;
   */
  @GET("v1/geotours")
  Observable<Result<List<GeoTour>>> geoToursGetGeoTours(@Query("sort") String sort, @Query("skip") Integer skip, @Query("take") Integer take, @Query("fields") String fields);

  /**
   * Get geocaches of a geo tour
   * 
   * @param referenceCode Reference code of the object (required)
   * @param lite Return short descriptions for Geocaches and Geocache Logs (optional)
   * @param skip Skip the first x items (optional)
   * @param take The number of simultaneous items (optional)
   * @param sort Sort list (optional)
   * @param expand Expand additional references (optional)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;Page&lt;List&lt;Geocache&gt;&gt;&gt;
   */
  @GET("v1/geotours/{referenceCode}/geocaches")
  Observable<Result<List<Geocache>>> geoToursGetGeocachesByGeoTour(@Path("referenceCode") String referenceCode, @Query("lite") Boolean lite, @Query("skip") Integer skip, @Query("take") Integer take, @Query("sort") String sort, @Query("expand") String expand, @Query("fields") String fields);

}

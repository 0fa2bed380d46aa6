package com.evrevia.gcapi_v1.api;

import com.evrevia.gcapi_v1.model.BulkResponse;
import com.evrevia.gcapi_v1.model.Geocache;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import okhttp3.ResponseBody;

/**
 * Membership of geocaches in a list, plus a ZIP download of the list. The list's own reference
 * code always comes first in the path.
 */
public interface ListsApi {

  /**
   * Add geocaches to a list
   * 
   * @param referenceCode Reference code of the object (required)
   * @param geocacheReferenceCodes Array of geocache reference codes (required)
   * @return Observable&lt;BulkResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("v1/lists/{referenceCode}/bulkgeocaches")
  Observable<BulkResponse> listsAddGeocaches(@Path("referenceCode") String referenceCode, @Body List<String> geocacheReferenceCodes);

  /**
   * Delete geocache from list
   * 
   * @param referenceCode Reference code of the object (required)
   * @param geocacheReferenceCode Reference code of the object (required)
   * @return Completable
   */
  @DELETE("v1/lists/{referenceCode}/geocaches/{geocacheReferenceCode}")
  Completable listsDeleteGeocache(@Path("referenceCode") String referenceCode, @Path("geocacheReferenceCode") String geocacheReferenceCode);

  /**
   * Get geocaches of a list
   * 
   * @param referenceCode Reference code of the object (required)
   * @param skip Skip the first x items (optional)
   * @param take The number of simultaneous items (optional)
   * @param lite Return short descriptions for Geocaches and Geocache Logs (optional)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @param expand Expand additional references (optional)
   * @return Observable&lt;Page&lt;List&lt;Geocache&gt;&gt;&gt;
   */
  @GET("v1/lists/{referenceCode}/geocaches")
  Observable<Result<List<Geocache>>> listsGetGeocaches(@Path("referenceCode") String referenceCode, @Query("skip") Integer skip, @Query("take") Integer take, @Query("lite") Boolean lite, @Query("fields") String fields, @Query("expand") String expand);

  /**
   * Get ZIP pocket query of a list
   * 
   * @param referenceCode Reference code of the object (required)
   * @return Observable&lt;okhttp3.ResponseBody&gt;
   */
  @GET("v1/lists/{referenceCode}/geocaches/zipped")
  Observable<ResponseBody> listsGetZippedPocketQuery(@Path("referenceCode") String referenceCode);

}

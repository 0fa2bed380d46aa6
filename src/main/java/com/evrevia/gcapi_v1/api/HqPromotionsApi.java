/*
 * Retrofit declaration of one GET call returning the server's HQ promotion metadata as a list,
 * delivered through an RxJava Observable.
 */
package com.evrevia.gcapi_v1.api;

import com.evrevia.gcapi_v1.model.HQPromotionMetadata;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;

public interface HqPromotionsApi {

  /**
   * Get hq promotion metadata
   * 
   * @return Observable&lt;List&lt;HQPromotionMetadata&gt;&gt;
   */
  @GET("v1/HQPromotions/metadata")
  Observable<List<HQPromotionMetadata>> hQPromotionsGet();

}

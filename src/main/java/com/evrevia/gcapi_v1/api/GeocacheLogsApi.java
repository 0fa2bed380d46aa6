package com.evrevia.gcapi_v1.api;

import com.evrevia.gcapi_v1.model.GeocacheLog;
import com.evrevia.gcapi_v1.model.Image;
import com.evrevia.gcapi_v1.model.PostGeocacheLog;
import com.evrevia.gcapi_v1.model.PostImage;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Write calls for geocache logs. Both methods send their body as JSON, as set by the Content-Type
 * header. The fields argument only narrows the object returned. An image is attached to the log
 * named by the reference code in the path.
 */
public interface GeocacheLogsApi {

  /**
   * Add image to a geocache log
   * 
   * @param referenceCode Reference code of the object (required)
   * @param postImage Image (required)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;Image&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("v1/geocachelogs/{referenceCode}/images")
  Observable<Image> geocacheLogsAddImage(@Path("referenceCode") String referenceCode, @Body PostImage postImage, @Query("fields") String fields);

  /**
   * Create a new geocache log
   * 
   * @param postGeocacheLog Create geocache log (required)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;GeocacheLog&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("v1/geocachelogs")
  Observable<GeocacheLog> geocacheLogsCreateGeocacheLog(@Body PostGeocacheLog postGeocacheLog, @Query("fields") String fields);

}

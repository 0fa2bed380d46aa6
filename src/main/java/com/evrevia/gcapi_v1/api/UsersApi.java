package com.evrevia.gcapi_v1.api;

import com.evrevia.gcapi_v1.model.GeocacheList;
import com.evrevia.gcapi_v1.model.GeocacheLog;
import com.evrevia.gcapi_v1.model.Souvenir;
import com.evrevia.gcapi_v1.model.User;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Reads about one user or several users, keyed by reference code. Every optional argument is an
 * object type and may be passed as null.
 */
public interface UsersApi {

  /**
   * Get geocache logs of an user
   * 
   * @param referenceCode Reference code of the object (required)
   * @param skip Skip the first x items (optional)
   * @param take The number of simultaneous items (optional)
   * @param afterDate This filter enables the client to retrieve resources from a specific date forward. (optional)
   * @param beforeDate This filter enables the client to retrieve resources from a specific date backward. (optional)
   * @param geocacheCode Gets the results for the provided comma-separated list of geocache codes. (optional)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @param includeArchived Return archived geocache logs. (optional)
   * @param logTypes Filter by specified log types. (optional)
   * @param expand Expand additional references (optional)
   * @return Observable&lt;List&lt;GeocacheLog&gt;&gt;
   */
  @GET("v1/users/{referenceCode}/geocachelogs")
  Observable<List<GeocacheLog>> usersGetGeocacheLogs(@Path("referenceCode") String referenceCode, @Query("skip") Integer skip, @Query("take") Integer take, @Query("afterDate") String afterDate, @Query("beforeDate") String beforeDate, @Query("geocacheCode") String geocacheCode, @Query("fields") String fields, @Query("includeArchived") Boolean includeArchived, @Query("logTypes") String logTypes, @Query("expand") String expand);

  /**
   * Get lists of an user
   * 
   * @param referenceCode Reference code of the object (required)
   * @param types The list types to return in list (optional)
   * @param skip Skip the first x items (optional)
   * @param take The number of simultaneous items (optional)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;Page&lt;List&lt;GeocacheList&gt;&gt;&gt;
   */
  @GET("v1/users/{referenceCode}/lists")
  Observable<Result<List<GeocacheList>>> usersGetLists(@Path("referenceCode") String referenceCode, @Query("types") String types, @Query("skip") Integer skip, @Query("take") Integer take, @Query("fields") String fields);

  /**
   * Get souvenirs of an user
   * 
   * @param referenceCode Reference code of the object (required)
   * @param skip Skip the first x items (optional)
   * @param take The number of simultaneous items (optional)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;Page&lt;List&lt;Souvenir&gt;&gt;&gt;
   */
  @GET("v1/users/{referenceCode}/souvenirs")
  Observable<Result<List<Souvenir>>> usersGetSouvenirs(@Path("referenceCode") String referenceCode, @Query("skip") Integer skip, @Query("take") Integer take, @Query("fields") String fields);

  /**
   * Get user
   * 
   * @param referenceCode Reference code of the object (required)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;User&gt;
   */
  @GET("v1/users/{referenceCode}")
  Observable<User> usersGetUser(@Path("referenceCode") String referenceCode, @Query("fields") String fields);

  /**
   * Get multiple users
   * 
   * @param referenceCodes comma separated list of reference codes (optional)
   * @param usernames comma separated list of public usernames (optional)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;List&lt;User&gt;&gt;
   */
  @GET("v1/users")
  Observable<List<User>> usersGetUsers(@Query("referenceCodes") String referenceCodes, @Query("usernames") String usernames, @Query("fields") String fields);

}

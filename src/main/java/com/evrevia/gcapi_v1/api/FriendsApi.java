package com.evrevia.gcapi_v1.api;

import com.evrevia.gcapi_v1.model.User;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Pages through friends: skip 20 with take 10 asks for items 21 to 30. Every argument is an object
 * type, so any of them may be null.
 */
public interface FriendsApi {

  /**
   * Get list of friends
   * 
   * @param skip Skip the first x items (optional)
   * @param take The number of simultaneous items (optional)
   * @param fields Select specific object properties to be returned in the response (optional)
   * @return Observable&lt;Page&lt;List&lt;User&gt;&gt;&gt;
   */
  @GET("v1/friends")
  Observable<Result<List<User>>> friendsGetFriends(@Query("skip") Integer skip, @Query("take") Integer take, @Query("fields") String fields);

}

package com.evrevia.gcapi_v1.api;

import com.evrevia.gcapi_v1.model.GeocacheNote;

import io.reactivex.Completable;
import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Private note of the current user on one geocache. Delete returns only completion or an error,
 * with no body. The upsert PUTs the note as JSON and returns the reply as a string.
 */
public interface GeocacheNotesApi {

  /**
   * Delete private note
   * Delete the private note that the current user has created for this geocache.
   * @param referenceCode Reference code of the object (required)
   * @return Completable
   */
  @DELETE("v1/geocaches/{referenceCode}/notes")
  Completable geocacheNotesDeleteNote(@Path("referenceCode") String referenceCode);

  /**
   * Insert or update private note
   * Insert or update the private note that the logged in user has created for this geocache.
   * @param referenceCode Reference code of the object (required)
   * @param geocacheNote  (required)
   * @return Observable&lt;String&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PUT("v1/geocaches/{referenceCode}/notes")
  Observable<String> geocacheNotesUpsertNote(@Path("referenceCode") String referenceCode, @Body GeocacheNote geocacheNote);

}

/*
 * Retrofit interface for the labs service: it lists adventures, fetches one by id and submits a
 * find-code answer, each returned as an RxJava Observable.
 */
package com.evrevia.gcapi_labs;

import com.evrevia.gcapi_labs.model.AdventureModel;
import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.UUID;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The labs service as the app calls it through {@link LabApiFactory}; paths are relative to the
 * labs host, as in {@link com.evrevia.gcapi_labs.api.LabsApi}.
 */
public interface LabService {
    /**
     * The adventures the service lists, as the JSON it returns (the import screen keeps a copy).
     */
    @GET("Api/Adventures/SearchV3")
    Observable<JsonElement> listAdventures();

    /**
     * The UUID is written into the path in its string form, and the reply is read into an
     * AdventureModel by the Gson converter.
     */
    @GET("Api/Adventures/{adventureId}")
    Observable<AdventureModel> getAdventure(@Path("adventureId") UUID adventureId);

    /**
     * Sends a lab cache's find-code request (the JSON kept in the cache's note, with the answer in
     * place of "####"). The reply is the service's return code: 0 found, 3 already found, other
     * codes a wrong answer.
     */
    @POST("Api/Adventures/EnterFindCode")
    @Headers("Content-Type:application/json")
    Observable<Integer> submitAnswer(@Body String enterFindCodeRequest);
}

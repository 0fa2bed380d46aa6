/*
 * Retrofit interface describing the HTTP endpoints for adventures: searching near a point,
 * fetching one adventure or one of its geocaches, resolving a smart link to an adventure id, and
 * submitting a find code. Each call returns an RxJava Observable, so the request runs when
 * subscribed. Search results stay raw JSON, lookups map to models, and the two POSTs yield
 * strings.
 */
package com.evrevia.gcapi_labs.api;

import com.google.gson.JsonElement;

import com.evrevia.gcapi_labs.model.AdventureModel;
import com.evrevia.gcapi_labs.model.GeocacheModel;

import io.reactivex.Observable;

import java.util.UUID;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LabsApi {
    /**
     * Retrofit omits a query parameter whose value is null, so a null skip or take leaves paging
     * to the server; the coordinates are primitives and are always sent.
     */
    @GET("Api/Adventures/SearchV3")
    Observable<JsonElement> adventuresSearch(
            @Query("skip") Integer skip,
            @Query("take") Integer take,
            @Query("origin.latitude") double latitude,
            @Query("origin.longitude") double longitude
    );

    /**
     * Same endpoint as the method above, but it also sends radiusMeters to limit the search area.
     */
    @GET("Api/Adventures/SearchV3")
    Observable<JsonElement> adventuresSearch(
            @Query("skip") Integer skip,
            @Query("take") Integer take,
            @Query("origin.latitude") double latitude,
            @Query("origin.longitude") double longitude,
            @Query("radiusMeters") double radius
    );

    /**
     * Both UUIDs fill the path segments in order: adventure first, then geocache.
     */
    @GET("Api/Adventures/{adventureId}/Geocaches/{geocacheId}")
    Observable<GeocacheModel> geocachesGet(
            @Path("adventureId") UUID adventureId,
            @Path("geocacheId") UUID geocacheId
    );

    @GET("Api/Adventures/{adventureId}")
    Observable<AdventureModel> geocachesGetAdventure(
            @Path("adventureId") UUID adventureId
    );

    /**
     * The caller supplies the whole request body as a string, and the header labels it as JSON.
     */
    @POST("Api/Adventures/GetAdventureIdBySmartLink")
    @Headers("Content-Type:application/json")
    Observable<String> getBySmartLink(
        @Body String body
    );

    @POST("Api/Adventures/EnterFindCode")
    @Headers("Content-Type:application/json")
    Observable<String> geocachesEnterFindCode(
            @Body String enterFindCodeRequest
    );
}

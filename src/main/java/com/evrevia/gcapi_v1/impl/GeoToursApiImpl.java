/*
 * Fetches GeoTours, and the geocaches of one GeoTour, from the API in pages of 50 entries. Each
 * method requests the first page on the io scheduler and reads the total from the x-total-count
 * header. It then fetches the remaining pages synchronously with blockingFirst inside the stream
 * operator, so all paging runs off the main thread. geAllGeotours merges every page into one list,
 * while getGeocachesByGeoTour emits each page as its own item. Results are observed on the Android
 * main thread.
 */
package com.evrevia.gcapi_v1.impl;

import com.evrevia.gcapi_v1.GcApiV1Client;
import com.evrevia.gcapi_v1.api.GeoToursApi;
import com.evrevia.gcapi_v1.model.GeoTour;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit2.adapter.rxjava2.Result;

public class GeoToursApiImpl {
    /**
     * Passed as the fields argument of each GeoTour request, so every page asks for the same
     * properties.
     */
    public static String GEOTOURS_FIELDS = "referenceCode,name,description,postedCoordinates,geocacheCount,url,coverImageUrl,logoImageUrl,favoritePoints,sponsor";

    public static Observable<List<GeoTour>> geAllGeotours() {
        // Requests sort "name+", offset 0 and take 50 for the first page.
        return GcApiV1Client.createService(GeoToursApi.class).geoToursGetGeoTours("name+", 0, 50, GEOTOURS_FIELDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(response -> {
            List<GeoTour> all = new ArrayList<>((Collection) response.response().body());
            // The header holds the total across all pages, not the size of this page.
            int available = Integer.parseInt(response.response().headers().get("x-total-count"));
            // load the remaining pages of 50 entries each
            if(available > 50) {
                // With 120 available, this leaves 70, and the loop fetches offsets 50 and 100 (70
                // becomes 20, then -30), so it makes two more requests.
                available -= 50;
                while (available > 0) {
                    // The offset is all.size(), so it follows the rows actually received so far.
                    Result next = (Result) GcApiV1Client.createService(GeoToursApi.class)
                            .geoToursGetGeoTours("name+", all.size(), 50, GEOTOURS_FIELDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).blockingFirst();
                    all.addAll((Collection) next.response().body());
                    available -= 50;
                }
            }
            return all;
        }).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable getGeocachesByGeoTour(String geoTourCode, boolean publishedOnly) {
        // Every page body goes to onNext separately, so subscribers receive pages one by one
        // rather than one merged list.
        return GcApiV1Client.createService(GeoToursApi.class).geoToursGetGeocachesByGeoTour(geoTourCode, publishedOnly, 0, 50, null, "geocachelogs:10,geocachelog.images:30,images:30", "referenceCode,geocacheType[id],postedCoordinates,name,status,ownerAlias,owner[referenceCode,username,avatarUrl],difficulty,terrain,shortDescription,longDescription,containsHtml,hints,userData,favoritePoints,geocacheSize,placedDate,ianaTimezoneId,attributes,additionalWaypoints,images[description,url],geocachelogs[referenceCode,ianaTimezoneId,loggedDate,geocacheLogType[id],owner[referenceCode,username,avatarUrl],text],backgroundImageUrl,relatedWebPage,hasSolutionChecker").subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).flatMap((Function<Result, ObservableSource<Object>>) response -> Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            Object all = response.response().body();
            emitter.onNext(all);
            int available = Integer.parseInt(response.response().headers().get("x-total-count"));
            // emit the remaining pages of 50 geocaches each
            if(available > 50) {
                available -= 50;
                // Unlike the tour list, the offset here steps by a fixed 50 regardless of how many
                // items each body held.
                int count = 50;
                while (available > 0) {
                    Result next = (Result) GcApiV1Client.createService(GeoToursApi.class).geoToursGetGeocachesByGeoTour(geoTourCode, publishedOnly, count, 50, null, "geocachelogs:10,geocachelog.images:30,images:30", "referenceCode,geocacheType[id],postedCoordinates,name,status,ownerAlias,owner[referenceCode,username,avatarUrl],difficulty,terrain,shortDescription,longDescription,containsHtml,hints,userData,favoritePoints,geocacheSize,placedDate,ianaTimezoneId,attributes,additionalWaypoints,images[description,url],geocachelogs[referenceCode,ianaTimezoneId,loggedDate,geocacheLogType[id],owner[referenceCode,username,avatarUrl],text],backgroundImageUrl,relatedWebPage,hasSolutionChecker").subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).blockingFirst();
                    Object geocaches = next.response().body();
                    emitter.onNext(geocaches);
                    available -= 50;
                    count += 50;
                }
            }
            // Completes only after the last page has been emitted.
            emitter.onComplete();
        })).observeOn(AndroidSchedulers.mainThread());
    }
}

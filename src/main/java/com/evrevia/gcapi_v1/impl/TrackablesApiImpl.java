/*
 * Fetches trackables from the TrackablesApi Retrofit service as RxJava streams, with requests on
 * the io scheduler and results on the Android main thread. A single lookup makes one call. A
 * user's trackables are fetched 50 at a time and merged into one list, and the x-total-count
 * header of the first response sizes the follow-up requests.
 */
package com.evrevia.gcapi_v1.impl;

import com.evrevia.gcapi_v1.GcApiV1Client;
import com.evrevia.gcapi_v1.api.TrackablesApi;
import com.evrevia.gcapi_v1.model.Trackable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TrackablesApiImpl {

    public static final String TRACKABLE_TYPE_INVENTORY = "1";
    public static final String TRACKABLE_TYPE_COLLECTION = "2";
    public static final String TRACKABLE_TYPE_OWNED = "3";

    public static Observable<Trackable> trackablesGetTrackable(String trackableKey) {

        // Requests a fixed field set that includes the owner and holder usernames. The last
        // argument is passed as null.
        return GcApiV1Client.createService(TrackablesApi.class)
                           .trackablesGetTrackable(trackableKey,
                                   "name,referenceCode,iconUrl,currentGeocacheCode,owner.username,holder.username,trackableType,goal,description",
                                   null)
                           .subscribeOn(Schedulers.io())
                           .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Pages through a user's trackables. The first call uses offset 0, and each further blocking
     * call uses the number already collected as its offset. With 75 trackables, one extra call at
     * offset 50 fetches the last 25. A missing or non-numeric x-total-count header makes parseInt
     * throw, which ends the stream with an error.
     */
    public static Observable<List<Trackable>> trackablesGetUserTrackables(String username) {
        return GcApiV1Client.createService(TrackablesApi.class)
            .trackablesGetUserTrackables(
                null, username, 0, 50,
                "referenceCode,iconUrl,name,goal,owner.username,trackableType.name,trackingNumber,description", null)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map(geocacheListD -> {
                // Copies the first page into a new ArrayList so that later pages can be appended
                // to it.
                List<Trackable> geocacheLists = new ArrayList<>(geocacheListD.response().body());
                int totalLists = Integer.parseInt(geocacheListD.response().headers().get("x-total-count"));
                if (totalLists > 50) {
                    for (int i = totalLists - 50; i > 0; i = i - 50) {
                        geocacheLists.addAll(GcApiV1Client.createService(TrackablesApi.class)
                            .trackablesGetUserTrackables(
                                null, username, geocacheLists.size(), 50,
                                "referenceCode,iconUrl,name,goal,owner.username,trackableType.name,trackingNumber,description", null)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .blockingFirst().response().body());
                    }
                }
                return geocacheLists;
            })
            .observeOn(AndroidSchedulers.mainThread());
    }
}

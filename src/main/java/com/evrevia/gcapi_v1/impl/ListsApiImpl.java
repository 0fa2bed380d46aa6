/*
 * Wraps the list endpoints of the ListsApi Retrofit service in RxJava streams that make network
 * calls on the io scheduler and deliver results on the Android main thread. Reads go through a
 * list 50 entries at a time, and the x-total-count response header decides how many extra requests
 * follow, each made synchronously with blockingFirst. Add and delete calls also update
 * GeocacheListStore when the list key is one of the two local list constants, watch or ignore; any
 * other key only touches the server.
 */
package com.evrevia.gcapi_v1.impl;

import app.core.data.lists.GeocacheListStore;

import com.evrevia.gcapi_v1.GcApiV1Client;
import com.evrevia.gcapi_v1.api.ListsApi;
import com.evrevia.gcapi_v1.model.Geocache;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.adapter.rxjava2.Result;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class ListsApiImpl {

    /**
     * Emits one item per page rather than one merged list: first the body of the first page, then
     * the body of each further page, then completion. Logs are requested only when hasLogs is
     * true, and the expand argument caps logs, log images and images per geocache.
     */
    public static Observable listsGetAllGeocaches(String listReferenceCode, boolean hasLogs) {
        return GcApiV1Client.createService(ListsApi.class)
                .listsGetGeocaches(listReferenceCode, 0, 50, hasLogs,
                        "referenceCode,geocacheType[id],postedCoordinates,name,status,ownerAlias,owner[referenceCode,username,avatarUrl],difficulty,terrain,shortDescription,longDescription,containsHtml,hints,userData,favoritePoints,geocacheSize,placedDate,ianaTimezoneId,attributes,additionalWaypoints,images[description,url],geocachelogs[referenceCode,ianaTimezoneId,loggedDate,geocacheLogType[id],owner[referenceCode,username,avatarUrl],text],backgroundImageUrl,relatedWebPage,hasSolutionChecker",
                        "geocachelogs:10,geocachelog.images:30,images:30")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap((Function<Result<List<Geocache>>, ObservableSource<Object>>) response ->
                        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                    emitter.onNext(response.response().body());
                    // Integer.parseInt throws NumberFormatException when the header is absent or
                    // not numeric, which ends the stream with an error after the first page has
                    // already been emitted.
                    int totalGeocaches = Integer.parseInt(response.response().headers().get("x-total-count"));
                    // emit the remaining pages one by one, 50 geocaches per request
                    if (totalGeocaches > 50) {
                        // i counts the geocaches still to fetch and skip is the next offset. For a
                        // total of 120: i=70 with skip=50, then i=20 with skip=100, then i=-30
                        // stops, so three requests in all cover offsets 0, 50 and 100.
                        for (int i = totalGeocaches - 50, skip = 50; i > 0; i = i - 50, skip = skip + 50) {
                            // blockingFirst waits on the current io thread, so pages are emitted
                            // strictly in order and each request starts only after the previous
                            // one has returned.
                            emitter.onNext(GcApiV1Client.createService(ListsApi.class)
                                    .listsGetGeocaches(
                                            listReferenceCode, skip, 50, hasLogs,
                                            "referenceCode,geocacheType[id],postedCoordinates,name,status,ownerAlias,owner[referenceCode,username,avatarUrl],difficulty,terrain,shortDescription,longDescription,containsHtml,hints,userData,favoritePoints,geocacheSize,placedDate,ianaTimezoneId,attributes,additionalWaypoints,images[description,url],geocachelogs[referenceCode,ianaTimezoneId,loggedDate,geocacheLogType[id],owner[referenceCode,username,avatarUrl],text],backgroundImageUrl,relatedWebPage,hasSolutionChecker",
                                            "geocachelogs:10,geocachelog.images:30,images:30")
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.io())
                                    .blockingFirst().response().body());
                        }
                    }
                    emitter.onComplete();
                }))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResponseBody> listsGetZippedPocketQuery(String listReferenceCode) {
        return GcApiV1Client.createService(ListsApi.class)
                .listsGetZippedPocketQuery(listReferenceCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static final String LIST_TYPES_WATCH = "watch";
    /**
     * Collects only the reference codes of the geocaches in a list, merging all pages into one
     * list before mapping each geocache to its code string.
     */
    public static Observable<List<String>> listsGetGeocaches(String listReferenceCode) {
        return GcApiV1Client.createService(ListsApi.class)
                .listsGetGeocaches(listReferenceCode, 0, 50, true, "referenceCode", null)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(response -> {
                    List<Geocache> geocaches = new ArrayList<>(response.response().body());
                    int totalGeocaches = Integer.parseInt(response.response().headers().get("x-total-count"));
                    if (totalGeocaches > 50) {
                        for (int i = totalGeocaches - 50; i > 0; i = i - 50) {
                            // The offset is the number of geocaches gathered so far, not a fixed
                            // step. The loop count depends only on the header: with a total of 120
                            // it runs twice (i=70, then i=20).
                            geocaches.addAll(GcApiV1Client.createService(ListsApi.class)
                                    .listsGetGeocaches(listReferenceCode, geocaches.size(), 50, true, "referenceCode", null)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.io()).blockingFirst().response().body());
                        }
                    }
                    return geocaches;
                })
                .map(geocaches -> {
                    List<String> geocacheCodes = new ArrayList<>();
                    for (Geocache geocache : geocaches) {
                        geocacheCodes.add(geocache.getReferenceCode());
                    }
                    return geocacheCodes;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static final String LIST_TYPES_IGNORE = "ignore";

    /**
     * On success the code is removed from the matching local set for the watch or ignore key. HTTP
     * failures are handled in doOnError below.
     */
    public static Completable listsDeleteGeocache(String listKey, String geocacheCode) {
        return GcApiV1Client.createService(ListsApi.class)
                .listsDeleteGeocache(listKey, geocacheCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnError(throwable -> {
        // An HttpException whose message contains 404 or 409 still removes the code from the local
        // set. doOnError does not swallow the error, so the subscriber still receives it.
        if (throwable instanceof HttpException) {
                if (throwable.getMessage() != null) {
                    if (throwable.getMessage().contains("404") || throwable.getMessage().contains("409")) {
                        if (listKey.equals(LIST_TYPES_IGNORE)) {
                            GeocacheListStore.removeIgnored(geocacheCode);
                        } else if (listKey.equals(LIST_TYPES_WATCH)) {
                            GeocacheListStore.removeWatched(geocacheCode);
                        }
                    }
                }
            }
        }).doOnComplete(() -> {
            if (listKey.equals(LIST_TYPES_IGNORE)) {
                GeocacheListStore.removeIgnored(geocacheCode);
            } else if (listKey.equals(LIST_TYPES_WATCH)) {
                GeocacheListStore.removeWatched(geocacheCode);
            }
        });
    }

    public static Observable<List<String>> listsAddGeocaches(String listKey, List<String> geocacheCodes) {
        return GcApiV1Client.createService(ListsApi.class).listsAddGeocaches(
                listKey, geocacheCodes).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(response -> {
            if (listKey.equals(LIST_TYPES_IGNORE)) {
                // All requested codes go into the local set, while the caller receives only the
                // codes listed in the response's successes.
                GeocacheListStore.addIgnored(geocacheCodes);
            } else if (listKey.equals(LIST_TYPES_WATCH)) {
                GeocacheListStore.addWatched(geocacheCodes);
            }
            return response.getSuccesses();
        });
    }

    public static Observable<List<String>> listsAddGeocaches(String listKey, String geocacheCode) {
        // Wraps the single code in a fixed-size one-element list and delegates to the list
        // overload.
        return listsAddGeocaches(listKey, Arrays.asList(new String[]{geocacheCode}));
    }
}

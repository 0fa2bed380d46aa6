package com.evrevia.gcapi_v1.impl;

import app.core.data.lists.GeocacheListStore;

import com.evrevia.gcapi_v1.GcApiV1Client;
import com.evrevia.gcapi_v1.api.ListsApi;
import com.evrevia.gcapi_v1.model.Geocache;

import g.c.a.a.b_2;
import g.c.c.e_2;
import g.c.i_2;
import g.c.k_2;
import g.c.l_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import m.a.a.d_2;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class ListsApiImpl {

    /**
     * Streams a list's geocaches page by page, 50 per request, with logs and images expanded as
     * set by the field and expand strings. Each page goes out as its own item; pages are not
     * merged into one list.
     */
    public static i_2 listsGetAllGeocaches(String listReferenceCode, boolean hasLogs) {
        return GcApiV1Client.createService(ListsApi.class)
                .listsGetGeocaches(listReferenceCode, 0, 50, hasLogs,
                        "referenceCode,geocacheType[id],postedCoordinates,name,status,ownerAlias,owner[referenceCode,username,avatarUrl],difficulty,terrain,shortDescription,longDescription,containsHtml,hints,userData,favoritePoints,geocacheSize,placedDate,ianaTimezoneId,attributes,additionalWaypoints,images[description,url],geocachelogs[referenceCode,ianaTimezoneId,loggedDate,geocacheLogType[id],owner[referenceCode,username,avatarUrl],text],backgroundImageUrl,relatedWebPage,hasSolutionChecker",
                        "geocachelogs:10,geocachelog.images:30,images:30")
                .b(g.c.f.b_2.b())
                .a(g.c.f.b_2.b())
                .a((e_2<d_2<List<Geocache>>, l_2>) response ->
                        i_2.a((k_2<Object>) emitter -> {
                    emitter.onNext(response.a.b);
                    // The total comes from the x-total-count header of the first response. It must
                    // be a decimal integer, or parseInt throws NumberFormatException.
                    int totalGeocaches = Integer.parseInt(response.a.b().get("x-total-count"));
                    // emit the remaining pages one by one, 50 geocaches per request
                    if (totalGeocaches > 50) {
                        // i counts the geocaches still to fetch and skip is the offset. With a
                        // total of 120, pages are requested at skip 50 and 100, then i drops to
                        // -30 and the loop ends. Offsets always advance by 50, whatever each page
                        // actually returned.
                        for (int i = totalGeocaches - 50, skip = 50; i > 0; i = i - 50, skip = skip + 50) {
                            emitter.onNext(GcApiV1Client.createService(ListsApi.class)
                                    .listsGetGeocaches(
                                            listReferenceCode, skip, 50, hasLogs,
                                            "referenceCode,geocacheType[id],postedCoordinates,name,status,ownerAlias,owner[referenceCode,username,avatarUrl],difficulty,terrain,shortDescription,longDescription,containsHtml,hints,userData,favoritePoints,geocacheSize,placedDate,ianaTimezoneId,attributes,additionalWaypoints,images[description,url],geocachelogs[referenceCode,ianaTimezoneId,loggedDate,geocacheLogType[id],owner[referenceCode,username,avatarUrl],text],backgroundImageUrl,relatedWebPage,hasSolutionChecker",
                                            "geocachelogs:10,geocachelog.images:30,images:30")
                                    .b(g.c.f.b_2.b())
                                    .a(g.c.f.b_2.b())
                                    .d()
                                    .b().a.b);
                        }
                    }
                    // Reached only after every page has been emitted.
                    emitter.onComplete();
                }))
                .a(b_2.a());
    }

    public static i_2<ResponseBody> listsGetZippedPocketQuery(String listReferenceCode) {
        return GcApiV1Client.createService(ListsApi.class)
                .listsGetZippedPocketQuery(listReferenceCode)
                .b(g.c.f.b_2.b())
                .a(b_2.a());
    }

    public static final String LIST_TYPES_WATCH = "watch";
    /**
     * Collects only the reference codes of every geocache in a list, asking the server for just
     * the referenceCode field.
     */
    public static i_2<List<String>> listsGetGeocaches(String listReferenceCode) {
        return GcApiV1Client.createService(ListsApi.class)
                .listsGetGeocaches(listReferenceCode, 0, 50, true, "referenceCode", null)
                .b(g.c.f.b_2.b())
                .a(g.c.f.b_2.b())
                .b(response -> {
                    List<Geocache> geocaches = new ArrayList<>(response.a.b);
                    int totalGeocaches = Integer.parseInt(response.a.b().get("x-total-count"));
                    if (totalGeocaches > 50) {
                        for (int i = totalGeocaches - 50; i > 0; i = i - 50) {
                            // The next offset is the number of geocaches received so far. The
                            // number of requests stays fixed by the header total.
                            geocaches.addAll(GcApiV1Client.createService(ListsApi.class)
                                    .listsGetGeocaches(listReferenceCode, geocaches.size(), 50, true, "referenceCode", null)
                                    .b(g.c.f.b_2.b())
                                    .a(g.c.f.b_2.b()).d().b().a.b);
                        }
                    }
                    return geocaches;
                })
                .b(geocaches -> {
                    List<String> geocacheCodes = new ArrayList<>();
                    for (Geocache geocache : geocaches) {
                        geocacheCodes.add(geocache.getReferenceCode());
                    }
                    return geocacheCodes;
                })
                .a(b_2.a());
    }

    public static final String LIST_TYPES_IGNORE = "ignore";

    /**
     * Removes a geocache from a list on the server and mirrors the removal in GeocacheListStore
     * for the ignore and watch lists. Any other key leaves local state untouched.
     */
    public static g.c.b_2 listsDeleteGeocache(String listKey, String geocacheCode) {
        return GcApiV1Client.createService(ListsApi.class)
                .listsDeleteGeocache(listKey, geocacheCode)
                .b(g.c.f.b_2.b())
                .a(b_2.a()).a(throwable -> {
        if (throwable instanceof HttpException) {
                if (throwable.getMessage() != null) {
                    // A 404 or 409 in the error message still drops the code locally, so the store
                    // matches a server that no longer holds it. The check matches message text,
                    // not the status code.
                    if (throwable.getMessage().contains("404") || throwable.getMessage().contains("409")) {
                        if (listKey.equals(LIST_TYPES_IGNORE)) {
                            GeocacheListStore.removeIgnored(geocacheCode);
                        } else if (listKey.equals(LIST_TYPES_WATCH)) {
                            GeocacheListStore.removeWatched(geocacheCode);
                        }
                    }
                }
            }
        }).a(() -> {
            if (listKey.equals(LIST_TYPES_IGNORE)) {
                GeocacheListStore.removeIgnored(geocacheCode);
            } else if (listKey.equals(LIST_TYPES_WATCH)) {
                GeocacheListStore.removeWatched(geocacheCode);
            }
        });
    }

    /**
     * Adds codes to a list on the server. The local store then receives every requested code, not
     * only those returned as successes.
     */
    public static i_2<List<String>> listsAddGeocaches(String listKey, List<String> geocacheCodes) {
        return GcApiV1Client.createService(ListsApi.class).listsAddGeocaches(
                listKey, geocacheCodes).b(g.c.f.b_2.b()).a(b_2.a()).b(response -> {
            if (listKey.equals(LIST_TYPES_IGNORE)) {
                GeocacheListStore.addIgnored(geocacheCodes);
            } else if (listKey.equals(LIST_TYPES_WATCH)) {
                GeocacheListStore.addWatched(geocacheCodes);
            }
            return response.getSuccesses();
        });
    }

    /**
     * Convenience for a single code. Arrays.asList yields a fixed-size list.
     */
    public static i_2<List<String>> listsAddGeocaches(String listKey, String geocacheCode) {
        return listsAddGeocaches(listKey, Arrays.asList(new String[]{geocacheCode}));
    }
}

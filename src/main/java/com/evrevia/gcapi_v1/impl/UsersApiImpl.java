/*
 * Reads user data from the UsersApi Retrofit service, covering lists, logs, souvenirs and
 * profiles, as RxJava streams that request on the io scheduler and deliver on the Android main
 * thread. Lists and souvenirs are paged 50 at a time: the first response's x-total-count header
 * decides how many extra blocking requests follow, and their bodies are appended into one list.
 * Lists are then ordered by sortLists, which places type id 2 last and orders the rest by name.
 */
package com.evrevia.gcapi_v1.impl;

import com.evrevia.api.GcCodeEncoder;
import com.evrevia.api.SessionPrefs;
import com.evrevia.gcapi_v1.GcApiV1Client;
import com.evrevia.gcapi_v1.api.UsersApi;
import com.evrevia.gcapi_v1.model.GeocacheList;
import com.evrevia.gcapi_v1.model.GeocacheLog;
import com.evrevia.gcapi_v1.model.Souvenir;
import com.evrevia.gcapi_v1.model.User;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsersApiImpl {

    /**
     * These comma-separated type codes are passed unchanged as the listTypes argument of
     * usersGetLists.
     */
    public static final String LIST_TYPES_BMLISTS = "fl,wl,il,bm";
    public static final String LIST_TYPES_PQ = "pq";
    public static final String LIST_TYPES_BMLISTS_ONLY = "bm";

    public static Observable<List<GeocacheList>> usersGetLists(String listTypes) {
        return usersGetLists("me", listTypes);
    }

    /**
     * Each follow-up page starts at the number of lists collected so far. For 130 lists the loop
     * runs twice (i=80, then i=30) and requests offsets 50 and 100, and the merged list is then
     * sorted.
     */
    public static Observable<List<GeocacheList>> usersGetLists(String username, String listTypes) {
        return GcApiV1Client.createService(UsersApi.class)
            .usersGetLists(
                username,
                listTypes,
                0, 50,
                "referenceCode,name,description,count,isPublic,typeId,lastUpdatedDateUtc")
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map(geocacheListD -> {
                List<GeocacheList> geocacheLists = new ArrayList<>(geocacheListD.response().body());
                int totalLists = Integer.parseInt(geocacheListD.response().headers().get("x-total-count"));
                if (totalLists > 50) {
                    for (int i = totalLists - 50; i > 0; i = i - 50) {
                        geocacheLists.addAll(GcApiV1Client.createService(UsersApi.class)
                            .usersGetLists(username, listTypes, geocacheLists.size(), 50,
                                "referenceCode,name,description,count,isPublic,typeId,lastUpdatedDateUtc")
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .blockingFirst().response().body());
                    }
                }
                return geocacheLists;
            })
            .map(UsersApiImpl::sortLists)
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sorts the given list in place and returns that same list, so the caller's list is reordered.
     * Nulls go last, lists with type id 2 come after all others, and within each group names
     * compare ignoring case: "beta" (type 1), "Alpha" (type 2) and "alpha2" (type 1) end up as
     * alpha2, beta, Alpha.
     */
    public static List<GeocacheList> sortLists(List<GeocacheList> geocacheLists) throws Exception {
        Collections.sort(geocacheLists, (g1, g2) -> {
            // This also covers the case where both are null, so the checks below never see two
            // nulls.
            if (g1 == g2) {
                return 0;
            }

            if (g1 == null) {
                return 1;
            }

            if (g2 == null) {
                return -1;
            }

            // lists with type id 2 sort after all other lists
            if(g1.getTypeId() != 2) {
                if(g2.getTypeId() == 2) {
                    return -1;
                }
            } else {
                if (g2.getTypeId() != 2) {
                    return 1;
                }
            }

            return g1.getName().compareToIgnoreCase(g2.getName());
        });

        return geocacheLists;
    }

    /**
     * Fetches the signed-in user's logs on one geocache, at most the first 50, since no further
     * pages are requested. The user's code is built from SessionPrefs.getUserId() with the prefix
     * "PR" when this method is called, not when the stream is subscribed to. A null id therefore
     * throws NullPointerException from intValue right away.
     */
    public static Observable<List<GeocacheLog>> usersGetMyLogs(String geocacheCode) {
        return GcApiV1Client.createService(UsersApi.class)
            .usersGetGeocacheLogs(
                GcCodeEncoder.encode("PR", SessionPrefs.getUserId().intValue()), 0, 50,
                null, null, geocacheCode,
                "referenceCode,ianaTimezoneId,loggedDate,geocacheLogType[id],images,owner[referenceCode,username,avatarUrl],text",
                true, null, "images:30")
            .subscribeOn(Schedulers.io())

            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the same paging scheme as usersGetLists but for souvenirs, and returns them in server
     * order without sorting.
     */
    public static Observable<List<Souvenir>> usersGetSouvenirs(String username) {
        return GcApiV1Client.createService(UsersApi.class)
            .usersGetSouvenirs(
                username,
                0, 50,
                "title,description,imagePath,thumbImagePath,foundDateUtc,url")
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map(geocacheListD -> {
                List<Souvenir> geocacheLists = new ArrayList<>(geocacheListD.response().body());
                int totalLists = Integer.parseInt(geocacheListD.response().headers().get("x-total-count"));
                if (totalLists > 50) {
                    for (int i = totalLists - 50; i > 0; i = i - 50) {
                        geocacheLists.addAll(GcApiV1Client.createService(UsersApi.class)
                            .usersGetSouvenirs(
                                username,
                                geocacheLists.size(), 50,
                                "title,description,imagePath,thumbImagePath,foundDateUtc,url")
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .blockingFirst().response().body());
                    }
                }

                return geocacheLists;
            }).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<User> usersGetUser(String username) {
        return GcApiV1Client.createService(UsersApi.class).usersGetUser(
            username,
            "membershipLevelId,findCount,hideCount,username,referenceCode,geocacheFindCounts,geocacheHideCounts,trackableFindCounts,trackableOwnedCounts,avatarUrl")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requests a different field set than usersGetUser for the signed-in user, adding banner, home
     * coordinates and favorite points.
     */
    public static Observable<User> usersGetUserMe() {
        return GcApiV1Client.createService(UsersApi.class).usersGetUser(
            "me",
            "username,referenceCode,avatarUrl,bannerUrl,membershipLevelId,findCount,hideCount,favoritePoints,homeCoordinates,favoritePoints")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Resolves a username to its reference code and requires exactly one matching user. Zero or
     * several results throw a RuntimeException, which reaches the subscriber as an error on the
     * main thread.
     */
    public static Observable<String> usersGetUserReferenceCode(String username) {
        return GcApiV1Client.createService(UsersApi.class).usersGetUsers(
            null,
            username,
            "referenceCode")
            .subscribeOn(Schedulers.io())
            .map(users -> {
                if(users.size() != 1) {
                    throw new RuntimeException("Unexpected number of users returned (" + users.size() + ") instead of 1.");
                }
                return users.get(0).getReferenceCode();
            })
            .observeOn(AndroidSchedulers.mainThread());
    }
}

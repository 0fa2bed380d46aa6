/*
 * Builds the Project-GC virtual GPS addresses, sends them through get and turns the JSON text into
 * model objects with the gson of a fresh JSON object. Each request sits inside
 * Observable.fromCallable, so nothing is sent until subscription, the call runs on the
 * subscriber's scheduler, and a thrown IOException arrives as onError. The token and account come
 * from the same shared preferences OauthWebViewClient writes.
 */
package com.evrevia.pgc;

import com.evrevia.gcapi_common.JSON;
import com.evrevia.gcapi_v1.model.Geocache;
import com.evrevia.net.HttpRequest;
import com.evrevia.util.PreferenceMigrator;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.HttpUrl;

/**
 * Project-GC's virtual GPS lists, read over the app's HTTP helper with the Project-GC sign-in
 * (an OAuth token sent as a bearer token, and the Project-GC profile it belongs to). A request
 * that fails with an HTTP status throws an IOException whose message holds the status ("HTTP 401
 * ..."), which the list screen reads.
 */
public class PgcApiClient {

    /**
     * Both request paths are appended to this, so it must keep its trailing slash: "lists" gives
     * .../api/vgps/lists.
     */
    static final String API_URL = "https://project-gc.com/api/vgps/";

    /**
     * Package-private so OauthWebViewClient writes the same keys the getters here read.
     */
    static final String TOKEN_KEY = "com.evrevia.pgc.token";
    static final String ACCOUNT_KEY = "com.evrevia.pgc.account";

    /** The Project-GC token, "" when no one is signed in; never null. */
    public static String getPgcToken() {
        return PreferenceMigrator.getPrefs().getString(TOKEN_KEY, "");
    }

    /** The Project-GC profile name the token belongs to, "" when none is stored. */
    public static String getPgcAccount() {
        return PreferenceMigrator.getPrefs().getString(ACCOUNT_KEY, "");
    }

    /** Forgets the token, so getPgcToken returns "" until the next sign-in. */
    public static void clearPgcToken() {
        PreferenceMigrator.getPrefs().edit().remove(TOKEN_KEY).apply();
    }

    /** The user's lists: GET {@code lists?profileName=account}, a JSON object with "lists". */
    public static Observable<VGpsListsResponse> getVGpsLists(String token, String account) {
        // addQueryParameter encodes the profile name, so a space or & in it stays inside the
        // profileName value.
        HttpUrl url = HttpUrl.parse(API_URL + "lists").newBuilder()
                .addQueryParameter("profileName", account)
                .build();
        // The address is built at once, but the request runs only inside the callable, once per
        // subscription; subscribing twice sends two requests.
        return Observable.fromCallable(() -> new JSON().gson.fromJson(get(url, token), VGpsListsResponse.class));
    }

    /**
     * The caches of one list: GET {@code list?profileName=account&listId=id}, a JSON array of
     * geocaches in the form of the Geocaching API v1.
     */
    public static Observable<List<Geocache>> getVGpsList(String token, String account, long listId) {
        HttpUrl url = HttpUrl.parse(API_URL + "list").newBuilder()
                .addQueryParameter("profileName", account)
                .addQueryParameter("listId", String.valueOf(listId))
                .build();
        // The anonymous TypeToken keeps the generic element type, so Gson builds Geocache objects
        // rather than plain maps.
        return Observable.fromCallable(() -> new JSON().gson.<List<Geocache>>fromJson(get(url, token),
                new TypeToken<List<Geocache>>() {}.getType()));
    }

    /**
     * Returns the body as text; executeSync returns the body itself, so the call waits on the
     * calling thread, which is why it only runs inside the callables above.
     */
    private static String get(HttpUrl url, String token) throws java.io.IOException {
        return new HttpRequest()
                .setRequestUrl(url)
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Accept", "application/json")
                .executeSync();
    }
}

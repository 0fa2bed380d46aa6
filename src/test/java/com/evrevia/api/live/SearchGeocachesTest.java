/*
 * Runs SearchGeocaches.search against an OkHttpClient put into HttpRequest's static defaultClient
 * field by reflection, so no network is used. The client's interceptor keeps the URL and body it
 * was sent and replies with fixed JSON. restoreClient clears the field and resets GcApiClient
 * after each test, so later tests do not use this client. The test checks the request the search
 * builds from the options and the ApiResult it makes of the reply.
 */
package com.evrevia.api.live;

import static org.junit.Assert.assertEquals;

import com.evrevia.api.ApiResult;
import com.evrevia.api.GcApiClient;
import com.evrevia.api.SessionPrefs;
import com.evrevia.net.HttpRequest;
import com.evrevia.util.json.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchGeocachesTest {
    /**
     * Written by the interceptor on each request; the test reads both after search returns.
     */
    private String sentUrl;
    private String sentBody;

    /** Answers every request of the shared client with the given reply and keeps what was sent. */
    private void replyWith(final String reply) throws Exception {
        // An application interceptor that never calls chain.proceed, so it answers every request
        // itself with status 200 and the given JSON body.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            sentUrl = chain.request().url().toString();
            Buffer buffer = new Buffer();
            // Assumes the request has a body, which holds for the POST that the search sends.
            chain.request().body().writeTo(buffer);
            sentBody = buffer.readUtf8();
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), reply)).build();
        }).build();
        // defaultClient is private and static, so it is set through reflection with a null
        // receiver.
        Field field = HttpRequest.class.getDeclaredField("defaultClient");
        field.setAccessible(true);
        field.set(null, client);
    }

    @After
    public void restoreClient() throws Exception {
        Field field = HttpRequest.class.getDeclaredField("defaultClient");
        field.setAccessible(true);
        field.set(null, null);
        GcApiClient.reset();
    }

    @Test
    public void cacheCodesReplaceTheOtherFiltersAndTheTokenIsFilledIn() throws Exception {
        // The stored token holds both parts; the body below carries only the AccessToken part,
        // "abc".
        SessionPrefs.setAccessToken("AccessToken: abc<br>AccessSecret: s");
        GcApiClient.reset();
        // The reply holds StatusCode 0 and one geocache, so result.data below should have length
        // 1.
        replyWith("{\"Status\":{\"StatusCode\":0},\"TotalMatchingCaches\":1,\"Geocaches\":[{\"Code\":\"GC1\"}]}");

        ApiResult result = SearchGeocaches.search(new SearchGeocaches.SearchOptions()
                .setCacheCodes(new String[]{"GC1", "GC2"}).setLogCount(3));

        assertEquals("https://api.groundspeak.com/LiveV6/Geocaching.svc/SearchForGeocaches?format=json", sentUrl);
        JsonObject body = new JsonParser().parse(sentBody).getAsJsonObject();
        assertEquals("abc", body.get("AccessToken").getAsString());
        // MaxPerPage is 50 although the options never set it.
        assertEquals(50, body.get("MaxPerPage").getAsInt());
        assertEquals(3, body.get("GeocacheLogCount").getAsInt());
        assertEquals("[\"GC1\",\"GC2\"]", body.getAsJsonObject("CacheCode").get("CacheCodes").toString());
        // With cache codes given, the body carries none of the point, viewport or not-found-by
        // filters.
        assertEquals(false, body.has("PointRadius") || body.has("Viewport") || body.has("NotFoundByUsers"));
        assertEquals("OK", result.message);
        assertEquals(1, ((JsonArray) result.data).length());
    }
}

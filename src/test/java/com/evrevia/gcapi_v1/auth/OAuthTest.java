/*
 * Checks the token-refresh path of OAuth.intercept against two fakes kept in fields. An
 * OkHttpClient whose interceptor plays the token endpoint stands on one side, and a hand-built
 * Interceptor.Chain that plays the API stands on the other. Both sides record every request they
 * are given. Each test builds a new OAuth set up for a refresh-token grant, seeds an access token
 * and runs intercept once through the fake chain. It then reads the two request lists to count the
 * calls that reached each side and the Authorization header each one carried.
 */
package com.evrevia.gcapi_v1.auth;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.junit.Test;

/**
 * The interceptor the v1 client sends every call through: it signs calls with the bearer token,
 * and after a 401 fetches a new token through the token endpoint and tries once more.
 */
public class OAuthTest {

    /**
     * Builds a minimal JSON response tied to the given request. The empty message is set because
     * OkHttp's Response.Builder needs a request, protocol, code and message before build.
     */
    private static Response response(Request request, int code, String json) {
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
    }

    /** The token endpoint: hands out the token "fresh" and counts the requests. */
    private final List<Request> tokenRequests = new ArrayList<>();
    /**
     * This application interceptor never calls chain.proceed, so no network is used. Each token
     * request is recorded and answered 200 with both a new access token and a new refresh token.
     */
    private final OkHttpClient tokenClient = new OkHttpClient.Builder().addInterceptor(chain -> {
        tokenRequests.add(chain.request());
        return response(chain.request(), 200,
                "{\"access_token\":\"fresh\",\"refresh_token\":\"again\",\"expires_in\":3600}");
    }).build();

    /** The API: answers 200 to the token "fresh" and 401 to anything else. */
    private final List<Request> apiRequests = new ArrayList<>();

    /**
     * The fake chain gives intercept the original request and answers whatever request intercept
     * proceeds with, so a test can see the exact headers OAuth set on each attempt. The
     * connection, call and timeout methods just return null, zero or the chain itself.
     */
    private Interceptor.Chain apiChain(final Request request) {
        return new Interceptor.Chain() {
            public Request request() { return request; }
            public Response proceed(Request r) {
                apiRequests.add(r);
                // Only the exact header "Bearer fresh" gets a 200. Any other header, or none at
                // all, gets a 401, and that 401 is what sends OAuth into its refresh path.
                return response(r, "Bearer fresh".equals(r.header("Authorization")) ? 200 : 401, "{}");
            }
            public Connection connection() { return null; }
            public Call call() { return null; }
            public int connectTimeoutMillis() { return 0; }
            public Interceptor.Chain withConnectTimeout(int timeout, TimeUnit unit) { return this; }
            public int readTimeoutMillis() { return 0; }
            public Interceptor.Chain withReadTimeout(int timeout, TimeUnit unit) { return this; }
            public int writeTimeoutMillis() { return 0; }
            public Interceptor.Chain withWriteTimeout(int timeout, TimeUnit unit) { return this; }
        };
    }

    private OAuth oauth() {
        // The builder is prepared with the refresh-token grant and a stored refresh token, and
        // handed to OAuth together with tokenClient. The refresh therefore goes through
        // tokenClient and shows up in tokenRequests.
        OAuthClientRequest.TokenRequestBuilder tokenRequest =
                new OAuthClientRequest.TokenRequestBuilder("https://token.invalid/token");
        tokenRequest.setGrantType(GrantType.REFRESH_TOKEN);
        tokenRequest.setRefreshToken("stored");
        return new OAuth(tokenClient, tokenRequest);
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallSentOnceMore() throws IOException {
        OAuth oauth = oauth();
        oauth.setAccessToken("expired");
        final List<String> stored = new ArrayList<>();
        // The listener records each new token pair as access/refresh. The test can then check that
        // exactly one pair was reported and that it carries the refresh token from the endpoint's
        // answer, not the stored one.
        oauth.accessTokenListener = token -> stored.add(token.getAccessToken() + "/" + token.getRefreshToken());

        Response response = oauth.intercept(apiChain(new Request.Builder().url("https://api.invalid/v1/geocaches").build()));

        assertEquals(200, response.code());
        // There are two API calls. The first, with the expired token, got 401, and the retry with
        // the refreshed token got 200. A single token request came between them.
        assertEquals(2, apiRequests.size());
        assertEquals("Bearer expired", apiRequests.get(0).header("Authorization"));
        assertEquals("Bearer fresh", apiRequests.get(1).header("Authorization"));
        assertEquals(1, tokenRequests.size());
        assertEquals("[fresh/again]", stored.toString());
        assertEquals("fresh", oauth.getAccessToken());
    }

    @Test
    public void aCallThatCarriesItsOwnAuthorizationIsLeftAlone() throws IOException {
        OAuth oauth = oauth();
        oauth.setAccessToken("expired");

        // The request already carries its own Authorization header. The expected outcome is that
        // OAuth neither replaces it nor refreshes after the 401.
        Response response = oauth.intercept(apiChain(new Request.Builder().url("https://api.invalid/v1/geocaches")
                .header("Authorization", "Bearer other").build()));

        // The 401 comes back unchanged, after one API call and no token request.
        assertEquals(401, response.code());
        assertEquals(1, apiRequests.size());
        assertEquals("Bearer other", apiRequests.get(0).header("Authorization"));
        assertEquals(0, tokenRequests.size());
    }
}

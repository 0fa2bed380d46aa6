/*
 * Adds OAuth bearer authorization to OkHttp requests and recovers from 401 and 429 responses.
 * intercept hands each request to retryingIntercept, which obtains a token through
 * updateAccessToken when none is held, attaches it, and on a 401 asks updateAccessToken to replace
 * the token just used, then retries once. accessToken is shared across threads, so reads, writes
 * and refreshes are synchronized.
 */
package com.evrevia.gcapi_v1.auth;

import com.evrevia.gcapi_scrape.GCClient;

import java.io.IOException;

import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.request.OAuthBearerClientRequest;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthJSONAccessTokenResponse;
import org.apache.oltu.oauth2.common.token.OAuthToken;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

public class OAuth implements Interceptor {

    public OAuthClient oauthClient;

    public volatile String accessToken;
    public OAuthClientRequest.TokenRequestBuilder tokenRequestBuilder;
    public AccessTokenListener accessTokenListener;
    public interface AccessTokenListener {
        void notify(OAuthToken token);
    }

    // A forced re-authentication is only attempted once
    public boolean mTriedReauth = false;

    /**
     * Constructs a new authentication-provider.
     *
     * @param client  the http-client
     * @param tokenRequestBuilder the request builder for retrieving a token
     */
    public OAuth(OkHttpClient client, OAuthClientRequest.TokenRequestBuilder tokenRequestBuilder) {
        oauthClient = new OAuthClient(new OAuthOkHttpClient(client));
        this.tokenRequestBuilder = tokenRequestBuilder;
    }

    /**
     * Gets the access token.
     *
     * @return the access token
     */
    public synchronized String getAccessToken() {
        return accessToken;
    }

    /**
     * Sets the access token.
     *
     * @param accessToken the new access token
     */
    public synchronized void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return retryingIntercept(chain, true);
    }

    public final Response retryingIntercept(Chain chain, boolean allowRetry) throws IOException {
        Request originalRequest = chain.request();

        // A request already carrying Authorization is sent untouched and never retried.
        if (originalRequest.header("Authorization") != null) {
            return chain.proceed(originalRequest);
        }

        if (getAccessToken() == null) {
            updateAccessToken(null);
        }

        // If no token could be fetched, the request goes out unauthorized.
        if (getAccessToken() == null) {
            return chain.proceed(chain.request());
        }

        final Request.Builder modifiedRequestBuilder = originalRequest.newBuilder();
        // Snapshot of the token sent; updateAccessToken compares against it to see whether another
        // thread already replaced it.
        final String oldAccessToken = new String(getAccessToken());
        OAuthClientRequest oauthClientRequest;
        try {
            oauthClientRequest = new OAuthBearerClientRequest(originalRequest.url().toString())
                    .setAccessToken(oldAccessToken).buildHeaderMessage();
        } catch (OAuthSystemException ex) {
            throw new IOException(ex);
        }

        // Oltu builds the bearer header; its headers are copied and its location URI replaces the
        // URL.
        oauthClientRequest.getHeaders().forEach(modifiedRequestBuilder::addHeader);
        modifiedRequestBuilder.url(oauthClientRequest.getLocationUri());

        final Response response = chain.proceed(modifiedRequestBuilder.build());

        // The retried call passes allowRetry false, so a second 401 is returned instead of
        // looping.
        if (response != null && response.code() == 401 && allowRetry) {
            try {
                if (updateAccessToken(oldAccessToken)) {
                    // Closing the body frees the failed response's connection before the retry.
                    response.body().close(); // Close any open connections
                    return retryingIntercept(chain, false);
                }
            } catch (Exception ex) {
                response.body().close();
                throw ex;
            }
        }

        // Rate-limited calls wait for the reset and retry, except final-coordinate checks, which
        // get the 429. A header of 30 gives a 31 second wait; no header gives 61.
        if (response != null && response.code() == 429 && !response.request().url().toString().contains("/finalcoordinates?")) {
            int secondsToWait = Integer.parseInt(response.header("x-rate-limit-reset", "60")) + 1;
            response.body().close(); // Close any open connections

            // Wait until the rate limit resets, then retry
            synchronized (response) {
                // wait requires holding the monitor; here it is a timed pause that an interrupt
                // ends early.
                try { response.wait(secondsToWait * 1000); } catch (InterruptedException e) { }
            }

            return retryingIntercept(chain, true);
        }

        return response;
    }

    /**
     * Updates the access token if currently not set or equal with the provided param.
     *
     * @param expired the token that is no longer valid
     * @return true if a token other than expired is available or a re-authentication was started, else false
     * @throws IOException
     */
    public synchronized boolean updateAccessToken(String expired) throws IOException {
        // Refreshes only when no token is held or the held one is the failed one; if another
        // thread already swapped it, true tells the caller to retry.
        if ((getAccessToken() == null) || getAccessToken().equals(expired)) {
            try {
                OAuthJSONAccessTokenResponse oAuthResponse = oauthClient.accessToken(tokenRequestBuilder.buildBodyMessage());
                if (oAuthResponse == null || oAuthResponse.getAccessToken() == null)
                    return false;

                setAccessToken(oAuthResponse.getAccessToken());
                if (accessTokenListener != null) {
                    accessTokenListener.notify(oAuthResponse.getOAuthToken());
                }
                // False if the server returned the same failed token, avoiding a useless retry.
                return !getAccessToken().equals(expired);
            }
            catch (Exception ex) {
                try {
                    // After a failed fetch, GCClient.forceReauth is tried once per instance and
                    // true is returned; later failures return false, and an error from forceReauth
                    // becomes an IOException wrapping the first one.
                    if (!mTriedReauth) {
                        mTriedReauth = true;
                        GCClient.forceReauth();
                        return true;
                    }
                }
                catch (Exception ex2) {
                    throw new IOException(ex);
                }

                return false;
            }
        } else {
            return true;
        }
    }
}

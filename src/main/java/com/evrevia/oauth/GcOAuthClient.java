/*
 * Runs a two-step OAuth 1.0a sign-in. authorize builds a consumer and provider for either the
 * production or the staging endpoint, then returns the authorization URL from
 * retrieveRequestToken. completeAuthorization exchanges the oauth_verifier from the callback URL
 * for an access token and secret. The second call uses the provider and consumer set by the first,
 * so authorize must run first on the same instance. Failures in authorize are also kept in the
 * static lastException, which all instances share.
 */
package com.evrevia.oauth;

import android.net.Uri;

import com.evrevia.api.ApiResult;
import com.evrevia.api.GcApiClient;
import com.evrevia.util.JNIHelper;

import okhttp3.OkHttpClient;

import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;
import se.akerfeldt.okhttp.signpost.OkHttpOAuthProvider;

public class GcOAuthClient {
    private OkHttpOAuthProvider provider;
    private OkHttpOAuthConsumer service;

    private String accessToken;
    private String accessSecret;

    public static Exception lastException = null;

    public String authorize() throws Exception {
        //Initialize service objects
        lastException = null;

        if (GcApiClient.isProduction()) {
            service = new OkHttpOAuthConsumer(JNIHelper.f(), JNIHelper.g());
            provider = new OkHttpOAuthProvider("https://www.geocaching.com/oauth/mobileoauth.ashx",
                    "https://www.geocaching.com/oauth/mobileoauth.ashx",
                    "https://www.geocaching.com/oauth/mobileoauth.ashx");
        } else {
            //Staging
            service = new OkHttpOAuthConsumer(JNIHelper.d(), JNIHelper.e());
            provider = new OkHttpOAuthProvider("https://staging.geocaching.com/oauth/mobileoauth.ashx",
                    "https://staging.geocaching.com/oauth/mobileoauth.ashx",
                    "https://staging.geocaching.com/oauth/mobileoauth.ashx");
        }

        // okhttp client for the provider
        OkHttpClient client = com.evrevia.net.HttpRequest.defaultClient().newBuilder().followRedirects(false).followSslRedirects(false).build();
        provider.setOkHttpClient(client);
        // OAuth 1.0a mode makes the access-token step send the verifier taken from the callback.
        provider.setOAuth10a(true);
        try {
            return provider.retrieveRequestToken(service, "x-geocaching://oauth.callback/callback");
        } catch (Exception ex) {
            lastException = ex;
            throw lastException;
        }
    }

    /**
     * If authorize was not called first, provider is null; the resulting NullPointerException is
     * caught and returned inside the ApiResult. A callback without oauth_verifier passes null to
     * the provider.
     */
    public ApiResult completeAuthorization(String callbackUrl) {
        try {
            Uri callbackUri = Uri.parse(callbackUrl);

            String verifierResult = callbackUri.getQueryParameter("oauth_verifier");

            //Retrieve access token and secret from the provider using all tokens and secrets
            provider.retrieveAccessToken(service, verifierResult);
        } catch (Exception ex) {
            return new ApiResult(ex);
        }

        accessToken = service.getToken();
        accessSecret = service.getTokenSecret();

        return new ApiResult("OK", "AccessToken: " + accessToken + "<br>AccessSecret: " + accessSecret);
    }
}

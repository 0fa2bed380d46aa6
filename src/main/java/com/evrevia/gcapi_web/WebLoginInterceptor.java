/*
 * Adds a Bearer token to requests that have no Authorization header, and logs in first when no
 * token is stored. A 401 or 403 answer triggers one forced login and one retry. attemptLogin
 * scrapes the verification token from the sign-in page and posts it with the stored user name and
 * the value from SessionPrefs.getRefreshToken(). It then fetches an OAuth token, puts the access
 * token into TokenStore and writes both tokens to the cache file in the format TokenStore reads.
 */
package com.evrevia.gcapi_web;

import com.evrevia.api.SessionPrefs;
import com.evrevia.net.HttpRequest;
import com.evrevia.util.FileUtils;
import com.evrevia.util.StorageDirs;

import com.evrevia.gcapi_web.model.Token;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebLoginInterceptor implements Interceptor {


    public static final OkHttpClient OK_HTTP_CLIENT = HttpRequest.defaultClient();
    /**
     * The method is synchronized on this instance, so concurrent requests through the same
     * interceptor log in one at a time.
     */
    public final synchronized void attemptLogin() throws IOException {
        Response response = OK_HTTP_CLIENT.newCall(new Request.Builder()
                .url("https://www.geocaching.com/account/signin")
                .build()).execute();
        String signinPage = response.body().string();
        String validationTokenName = "__RequestVerificationToken";
        String accountLoginCode = "<form action=\"/account/login\"";
        int accountLoginPos = signinPage.indexOf(accountLoginCode);
        // The token field is searched for only after the login form's position, and "value" only
        // after that, so another field with the same name earlier on the page is skipped.
        int valuePos = signinPage.indexOf(validationTokenName, accountLoginPos);
        valuePos = signinPage.indexOf("value", valuePos);
        // The value starts 7 characters after "value", which skips the text value=" before it. It
        // ends at the next quote found from 10 characters on.
        String validationToken = signinPage.substring(valuePos + 7, signinPage.indexOf("\"", valuePos + 10));

        FormBody formBody = new FormBody.Builder(null)
                .add("__RequestVerificationToken", validationToken)
                .add("UsernameOrEmail", SessionPrefs.getUserName())
                .add("Password", SessionPrefs.getRefreshToken())
                .build();

        Response response2 = OK_HTTP_CLIENT.newCall(new Request.Builder()
                .url("https://www.geocaching.com/account/signin")
                .post(formBody)
                .build()).execute();

        // The response to the sign-in POST is not read. Only the token endpoint's JSON answer is
        // parsed.
        response2 = OK_HTTP_CLIENT.newCall(new Request.Builder()
                .url("https://www.geocaching.com/account/oauth/token")
                .build()).execute();
        final Token authToken = new Gson().fromJson(response2.body().string(), Token.class);
        TokenStore.sAccessToken = authToken.getAccessToken();
        try {
            File tokenStore = StorageDirs.getCacheFile("token");
            // Only the access token is new here. The refresh token written out is whatever
            // TokenStore already held, so it is written back unchanged.
            byte[] accessTokenBytes = ((TokenStore.sAccessToken+"\r\n"+TokenStore.sRefreshToken).getBytes());
            FileUtils.writeBytes(accessTokenBytes, tokenStore);
        }catch(Exception ex){

        }

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return retryingIntercept(chain, false);
    }

    public final Response retryingIntercept(Chain chain, boolean forceLogin) throws IOException {
        try {
            Request request = chain.request();
            String authorizationHeader = request.header("Authorization");
            // A request that already carries an Authorization header goes through untouched.
            if (authorizationHeader != null) {
                //Hey! if we already have an existing token on the request header, please proceed without modifying it.
                return chain.proceed(request);
            }
            boolean needProactiveLogin = TokenStore.sAccessToken == null || TokenStore.sAccessToken.equals("");
            //We will do a proactive check.
            if (needProactiveLogin || forceLogin) {
                attemptLogin();
            }
            request = request.newBuilder().addHeader("Authorization", "Bearer " + TokenStore.sAccessToken).build();


            Response response = chain.proceed(request);
            // The retry happens only on the first pass, because forceLogin is true on the retry.
            // The rejected response is closed before the chain runs again, and a second 401 or 403
            // is returned to the caller as is.
            if (response != null && !forceLogin
                    && (response.code() == 401 || response.code() == 403)) {
                response.close();
                return retryingIntercept(chain, true);
            }
            return response;
        } catch (Exception e) {
            // Any other exception is wrapped in an IOException, so callers see one failure type.
            if (e instanceof IOException) throw e;
            throw new IOException(e);
        }
    }
}

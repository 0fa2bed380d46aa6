/*
 * Adds a bearer access token to each outgoing request, logging in first when none is held. The
 * three shared instances differ by consumer key and by the case of the scheme word, and each
 * builds its own login client. intercept tries up to three logins and throws
 * NotAuthenticatedException if it still has no token. On a 401 or 403 it logs in once more and
 * repeats the request with the fresh token. Setting accessToken to null, as the intro logout does,
 * forces a new login on the next request.
 */
package com.evrevia.gcapi_common;

import com.evrevia.gcapi_labs.LabUtils;
import com.evrevia.gcapi_labs.api.LoginApi;
import com.evrevia.gcapi_labs.model.LoginResult;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.evrevia.api.SessionPrefs;
import com.evrevia.net.HttpRequest;

public class GcLoginInterceptor implements Interceptor {

    public static GcLoginInterceptor LABS_LOGIN_INTERCEPTOR = new GcLoginInterceptor("YOUR_LABS_CONSUMER_KEY", "bearer");
    public static GcLoginInterceptor INTERNAL_LOGIN_INTERCEPTOR = new GcLoginInterceptor("YOUR_CONSUMER_KEY", "Bearer");
    public static GcLoginInterceptor COMMUNICATIONS_LOGIN_INTERCEPTOR = new GcLoginInterceptor("YOUR_CONSUMER_KEY", "bearer");

    /**
     * Adds the consumer key header only when the request doesn't already carry one, so a key set
     * by the caller is kept.
     */
    public static Interceptor LABS_CONSUMERKEY_INTERCEPTOR = new Interceptor() {
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            Request.Builder requestBuilder = null;
            if (original.header("x-consumer-key") == null) {
                requestBuilder = original.newBuilder()
                        .addHeader("x-consumer-key", "YOUR_LABS_CONSUMER_KEY");
                original = requestBuilder.build();
            }

            Request finalRequest =original;
            return chain.proceed(finalRequest);

        }
    };

    /**
     * volatile, so a token written by one request thread, or set to null on logout, is seen by the
     * others.
     */
    public volatile String accessToken;
    public String consumerKey;
    /**
     * The word placed before the token in the Authorization header, for example "bearer abc".
     */
    public String bearerToken;
    public final LoginApi loginApi;

    public GcLoginInterceptor(String consumerKey, String bearerToken) {
        this.consumerKey = consumerKey;
        this.bearerToken = bearerToken;
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("https://api.groundspeak.com/");
        builder.client(HttpRequest.defaultClient());
        RxJava2CallAdapterFactory callAdapterFactory = RxJava2CallAdapterFactory.create();
        List<CallAdapter.Factory> callAdapterFactories = builder.callAdapterFactories();
        callAdapterFactories.add(callAdapterFactory);
        ScalarsConverterFactory converterFactory = ScalarsConverterFactory.create();
        List<Converter.Factory> converterFactories = builder.converterFactories();
        converterFactories.add(converterFactory);
        // Added after the scalars converter, so Retrofit consults scalars first for the types that
        // one handles.
        GsonCustomConverterFactory gsonFactory = new GsonCustomConverterFactory(new JSON().gson);
        converterFactories.add(gsonFactory);
        loginApi = builder.build().create(LoginApi.class);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        int retry=0;
        // Failed logins are ignored here. After three tries with no token, the check below refuses
        // the request.
        while (accessToken == null && retry < 3) {
            retry++;
            try {
                loginAndUpdateToken();
            } catch (IOException ignored) {
            }
        }

        if (accessToken == null) {
            throw new LabUtils.NotAuthenticatedException();
        }
        Request finalRequest =original.newBuilder().addHeader("Authorization", bearerToken + " " + accessToken).build();

        Response response;
        response = chain.proceed(finalRequest);
        // Only one new login and retry: a second 401 or 403 is returned to the caller as it is.
        // The first response is closed to free its connection, and an IOException from this login
        // is not caught, so it fails the request.
        if (response != null && (response.code() == 401 || response.code() == 403)) {
            response.close();
            loginAndUpdateToken();
            // The old header is removed before the new one is added, so only one Authorization
            // header is sent.
            response = chain.proceed(finalRequest.newBuilder().removeHeader("Authorization").addHeader("Authorization", bearerToken + " " + accessToken).build());
        }

        return response;
    }

    public void loginAndUpdateToken() throws IOException {


        JsonObject postLoginObj = new JsonObject();

        // The refresh token goes in the Password field, together with this instance's consumer
        // key.
        postLoginObj.addProperty("UserName", SessionPrefs.getUserName());
        postLoginObj.addProperty("Password", SessionPrefs.getRefreshToken());

        postLoginObj.addProperty("ConsumerKey", consumerKey);
        LoginResult loginResult = loginApi.login(postLoginObj.toString()).execute().body();
        // A missing body becomes an IOException, which the retry loop in intercept catches.
        if (loginResult == null) {
            throw new IOException("Login returned no result");
        }
        accessToken = loginResult.getGroundspeakAccessToken();

    }
}

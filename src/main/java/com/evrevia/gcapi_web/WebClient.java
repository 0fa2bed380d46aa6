/*
 * Builds one shared Retrofit client for the geocaching.com base URL, and createService makes
 * service proxies from it. Requests pass through ForceCacheInterceptor, then WebLoginInterceptor,
 * as application interceptors in the order they were added. A network interceptor then marks every
 * response whose URL contains "api/proxy" as cacheable for CACHE_TIME_S seconds. Responses are
 * converted by the scalars converter first and by the Gson converter after it.
 */
package com.evrevia.gcapi_web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrevia.net.HttpRequest;

import com.evrevia.MainApplication;
import com.evrevia.gcapi_common.GsonCustomConverterFactory;
import com.evrevia.gcapi_common.JSON;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebClient {

    public static Retrofit client;
    /**
     * This is read each time a response passes through the network interceptor, so changing it
     * affects later responses only.
     */
    public static int CACHE_TIME_S = 60 * 60;//1 hour

    static {
        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl("https://www.geocaching.com/");
        List<Interceptor> interceptors = Arrays.asList(
                new WebLoginInterceptor());

        OkHttpClient.Builder okHttpclientBuilder = HttpRequest.defaultClient().newBuilder();
        // The network interceptor runs after the request has gone to the server. Replacing
        // Cache-Control there with "max-age=3600, private" lets a response cache on the client
        // reuse api/proxy results for an hour, and lets ForceCacheInterceptor serve them when the
        // device is offline.
        okHttpclientBuilder.addInterceptor(new ForceCacheInterceptor()).addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    if (response.request().url().toString().contains("api/proxy")) {
                        response = response.newBuilder()
                                .header("Cache-Control", "max-age=" + CACHE_TIME_S + ", private")
                                .build();
                    }
                    return response;
                }).connectTimeout(0, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS);
        for (Interceptor interceptor : interceptors) okHttpclientBuilder.addInterceptor(interceptor);
        OkHttpClient okHttpClient = okHttpclientBuilder.build();
        retrofit.client(okHttpClient); //Let's provide a default okHttpClient.

        //We add some unique components.
        RxJava2CallAdapterFactory callAdapterFactory = RxJava2CallAdapterFactory.create();
        // Retrofit asks the factories in the order they were added and uses the first that can
        // handle a type, so String and primitive bodies are handled by the scalars converter and
        // everything else by Gson.
        retrofit.addCallAdapterFactory(callAdapterFactory);
        ScalarsConverterFactory converterFactory = ScalarsConverterFactory.create();
        retrofit.addConverterFactory(converterFactory);
        Gson gson = new JSON().gson;
        GsonCustomConverterFactory gsonConverterFactory = new GsonCustomConverterFactory(gson);
        retrofit.addConverterFactory(gsonConverterFactory);

        client = retrofit.build();
    }


    /**
     * Each call returns a new proxy, but all proxies share the one client, its interceptors and
     * any cache it has.
     */
    public static <S> S createService(Class<S> serviceClass) {
        return client.create(serviceClass);
    }

    /**
     * When the device has no active, connected network, the request is sent with FORCE_CACHE, so
     * OkHttp answers from its cache or, on a cache miss, returns a 504 error instead of going to
     * the network. When a network is present, the request is left unchanged.
     */
    public static class ForceCacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();

            ConnectivityManager cm = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no network, and the null check here
            // counts that case as offline.
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
            if (!isConnected) {
                builder.cacheControl(CacheControl.FORCE_CACHE);
            } //Else no cache-control is set, we can provide ours later.
            return chain.proceed(builder.build());
        }
    }

}

/*
 * Creates labs API service proxies from one lazily built Retrofit client. The client reuses the
 * app's default HTTP client settings and adds two labs interceptors. Its calls are returned
 * through RxJava 2 call adapters.
 */
package com.evrevia.gcapi_labs;

import com.evrevia.gcapi_common.GcLoginInterceptor;
import com.evrevia.gcapi_common.GsonCustomConverterFactory;
import com.evrevia.gcapi_common.JSON;
import com.evrevia.net.HttpRequest;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the labs services: the labs host, the shared HTTP client with the labs consumer key and
 * login, Rx call adapters, plain strings before JSON.
 */
public class LabApiFactory {
    private static Retrofit client;

    /**
     * Synchronized, so concurrent first calls build only one client; later calls return the same
     * one.
     */
    private static synchronized Retrofit client() {
        if (client == null) {
            // Converter order matters: Retrofit tries ScalarsConverterFactory first. String and
            // primitive bodies, such as submitAnswer's, are therefore handled as plain text, and
            // everything else goes to the Gson converter.
            client = new Retrofit.Builder()
                    .baseUrl("https://labs-api.geocaching.com/")
                    .client(HttpRequest.defaultClient().newBuilder()
                            .addInterceptor(GcLoginInterceptor.LABS_CONSUMERKEY_INTERCEPTOR)
                            .addInterceptor(GcLoginInterceptor.LABS_LOGIN_INTERCEPTOR)
                            .build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(new GsonCustomConverterFactory(new JSON().gson))
                    .build();
        }
        return client;
    }

    public static <S> S create(Class<S> serviceClass) {
        return client().create(serviceClass);
    }
}

/*
 * Builds the shared client for the communication service once, at class load. Its HTTP client is
 * derived from HttpRequest.defaultClient and has the communications login interceptor added. The
 * Retrofit instance gets an RxJava2 call adapter and two converters.
 */
package com.evrevia.gcapi_internal;

import com.evrevia.net.HttpRequest;

import com.evrevia.gcapi_common.GcLoginInterceptor;
import com.evrevia.gcapi_common.GsonCustomConverterFactory;
import com.evrevia.gcapi_common.JSON;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class CommunicationsApiClient {
    public static Retrofit client;


    static {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("https://communication-service.geocaching.com/");

        Interceptor[] interceptors = {GcLoginInterceptor.COMMUNICATIONS_LOGIN_INTERCEPTOR};

        OkHttpClient.Builder okClient = HttpRequest.defaultClient()
                .newBuilder();
        // OkHttp treats a zero timeout as no timeout, so connects, reads and writes may wait
        // indefinitely.
        okClient.connectTimeout(0, TimeUnit.SECONDS).readTimeout(0, TimeUnit.SECONDS).writeTimeout(0, TimeUnit.SECONDS);


        for(Interceptor interceptor : interceptors){
            okClient.addInterceptor(interceptor);
        }

        builder.client(okClient.build());

        RxJava2CallAdapterFactory callAdapterFactory = RxJava2CallAdapterFactory.create();
        builder.addCallAdapterFactory(callAdapterFactory);
        // Retrofit consults converter factories in the order they were added, so plain string and
        // primitive bodies reach the scalars converter before the JSON one.
        ScalarsConverterFactory scalarsFactory = ScalarsConverterFactory.create();
        builder.addConverterFactory(scalarsFactory);
        GsonCustomConverterFactory gsonFactory = new GsonCustomConverterFactory(new JSON().gson);
        builder.addConverterFactory(gsonFactory);

        client = builder.build();
    }
}

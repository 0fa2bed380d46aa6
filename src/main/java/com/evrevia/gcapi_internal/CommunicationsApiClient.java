package com.evrevia.gcapi_internal;

import c.i.q.k_2;

import com.evrevia.gcapi_common.GcLoginInterceptor;
import com.evrevia.gcapi_common.GsonCustomConverterFactory;
import com.evrevia.gcapi_common.JSON;

import java.util.concurrent.TimeUnit;

import m.F;
import m.H;
import m.a.a.g_2;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Single client for the communication service, built once when the class loads.
 */
public class CommunicationsApiClient {
    public static F client;


    static {
        F.a_2 builder = new F.a_2();
        builder.a("https://communication-service.geocaching.com/");

        // Every request on this client passes through the communications login interceptor.
        Interceptor[] interceptors = {GcLoginInterceptor.COMMUNICATIONS_LOGIN_INTERCEPTOR};

        OkHttpClient.Builder okClient = k_2.a(k_2.f_2.c_4)
                .newBuilder();
        // In OkHttp a timeout of 0 means no timeout, so connect, read and write can all wait
        // indefinitely.
        okClient.connectTimeout(0, TimeUnit.SECONDS).readTimeout(0, TimeUnit.SECONDS).writeTimeout(0, TimeUnit.SECONDS);


        for(Interceptor interceptor : interceptors){
            okClient.addInterceptor(interceptor);
        }

        builder.a(okClient.build());

        g_2 callAdapterFactory = g_2.a();
        H.a(callAdapterFactory, "factory == null");
        builder.e.add(callAdapterFactory);
        m.b.b.k_2 scalarsFactory = new m.b.b.k_2();
        H.a(scalarsFactory, "factory == null");
        builder.d.add(scalarsFactory);
        GsonCustomConverterFactory gsonFactory = new GsonCustomConverterFactory(new JSON().gson);
        H.a(gsonFactory, "factory == null");
        builder.d.add(gsonFactory);

        client = builder.a();
    }
}

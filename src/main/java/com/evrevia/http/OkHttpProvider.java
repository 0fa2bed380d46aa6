/*
 * Supplies an OkHttp interceptor that passes each request on unchanged, plus an init hook that
 * does nothing.
 */
package com.evrevia.http;

import android.app.Application;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpProvider {
    public static void init(Application app) {
        // nothing to initialize
    }

    public static Interceptor createInterceptor() {
        return new PassThroughInterceptor();
    }

    public static class PassThroughInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Returns the chain's response for the untouched request.
            return chain.proceed(request);
        }
    }
}

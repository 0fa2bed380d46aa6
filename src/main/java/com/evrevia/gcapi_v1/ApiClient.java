/*
 * Holds the OkHttp and Retrofit builders that API services are built from. The constructor
 * prepares a Retrofit builder with a base URL, an RxJava 2 call adapter, and scalar then Gson
 * converters. configureFromOkclient later swaps in a builder derived from a given OkHttp client
 * and re-adds every interceptor stored in apiAuthorizations.
 */
package com.evrevia.gcapi_v1;

import com.evrevia.gcapi_common.GsonCustomConverterFactory;
import com.evrevia.gcapi_common.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class ApiClient {
    /**
     * Interceptors keyed by auth name; the LinkedHashMap keeps insertion order, which is the order
     * configureFromOkclient adds them.
     */
    public Map<String, Interceptor> apiAuthorizations;
    public OkHttpClient.Builder okBuilder;
    public Retrofit.Builder adapterBuilder;
    public JSON json;

    /**
     * Constructor for ApiClient
     */
    public ApiClient() {
        apiAuthorizations = new LinkedHashMap<String, Interceptor>();
        
        createDefaultAdapter();
    }

    public void configureFromOkclient(OkHttpClient client) {
        this.okBuilder = client.newBuilder();
        for (Interceptor apiAuthorization : apiAuthorizations.values()) {
            okBuilder.addInterceptor(apiAuthorization);
        }
    }

    private void createDefaultAdapter() {
        okBuilder = new OkHttpClient.Builder();
        
        // Retrofit needs a base URL that ends in a slash, and the string built here never has one,
        // so the check always appends it.
        String baseUrl = "https://" + (GcApiV1Client.STAGING ? "staging." : "") + "api.groundspeak.com";
        if(!baseUrl.endsWith("/"))
            baseUrl = baseUrl + "/";
        
        adapterBuilder = new Retrofit.Builder();
        adapterBuilder.baseUrl(baseUrl);

        json = new JSON();
        RxJava2CallAdapterFactory callAdapterFactory = RxJava2CallAdapterFactory.create();
        adapterBuilder.addCallAdapterFactory(callAdapterFactory);
        ScalarsConverterFactory scalarsFactory = ScalarsConverterFactory.create();
        // Scalars is registered before Gson because Retrofit uses the first factory that accepts a
        // type, so String and primitive bodies are read as plain text and everything else goes to
        // Gson.
        adapterBuilder.addConverterFactory(scalarsFactory);
        GsonCustomConverterFactory gsonFactory = new GsonCustomConverterFactory(json.gson);
        adapterBuilder.addConverterFactory(gsonFactory);
    }

}

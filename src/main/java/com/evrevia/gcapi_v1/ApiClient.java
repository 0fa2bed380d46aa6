package com.evrevia.gcapi_v1;

import com.evrevia.gcapi_common.GsonCustomConverterFactory;
import com.evrevia.gcapi_common.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

import m.F;
import m.H;
import m.a.a.g_2;
import m.b.b.k_2;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class ApiClient {
    /**
     * LinkedHashMap keeps registration order, so configureFromOkclient adds interceptors in the
     * order they were put here.
     */
    public Map<String, Interceptor> apiAuthorizations;
    public OkHttpClient.Builder okBuilder;
    public F.a_2 adapterBuilder;
    public JSON json;

    /**
     * Constructor for ApiClient
     */
    public ApiClient() {
        apiAuthorizations = new LinkedHashMap<String, Interceptor>();
        
        createDefaultAdapter();
    }

    /**
     * Replaces okBuilder entirely; interceptors added to the previous builder are lost, and only
     * those registered in apiAuthorizations are added again.
     */
    public void configureFromOkclient(OkHttpClient client) {
        this.okBuilder = client.newBuilder();
        for (Interceptor apiAuthorization : apiAuthorizations.values()) {
            okBuilder.addInterceptor(apiAuthorization);
        }
    }

    private void createDefaultAdapter() {
        okBuilder = new OkHttpClient.Builder();
        
        // STAGING is read once, when the client is built; changing it later does not move an
        // existing client.
        String baseUrl = "https://" + (GcApiV1Client.STAGING ? "staging." : "") + "api.groundspeak.com";
        if(!baseUrl.endsWith("/"))
            baseUrl = baseUrl + "/";
        
        adapterBuilder = new F.a_2();
        adapterBuilder.a(baseUrl);

        json = new JSON();
        g_2 callAdapterFactory = g_2.a();
        H.a(callAdapterFactory, "factory == null");
        adapterBuilder.e.add(callAdapterFactory);
        k_2 scalarsFactory = new k_2();
        H.a(scalarsFactory, "factory == null");
        adapterBuilder.d.add(scalarsFactory);
        GsonCustomConverterFactory gsonFactory = new GsonCustomConverterFactory(json.gson);
        H.a(gsonFactory, "factory == null");
        adapterBuilder.d.add(gsonFactory);
    }

}

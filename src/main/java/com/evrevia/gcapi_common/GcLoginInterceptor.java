package com.evrevia.gcapi_common;

import com.evrevia.gcapi_labs.LabUtils;
import com.evrevia.gcapi_labs.api.LoginApi;
import com.evrevia.gcapi_labs.model.LoginResult;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import m.F;
import m.H;
import m.a.a.g_2;
import m.b.b.k_2;
import m.c_2;
import m.j_2;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import web.session.SessionManager;

public class GcLoginInterceptor implements Interceptor {

    public static GcLoginInterceptor LABS_LOGIN_INTERCEPTOR = new GcLoginInterceptor("YOUR_LABS_CONSUMER_KEY", "bearer");
    public static GcLoginInterceptor INTERNAL_LOGIN_INTERCEPTOR = new GcLoginInterceptor("YOUR_CONSUMER_KEY", "Bearer");
    public static GcLoginInterceptor COMMUNICATIONS_LOGIN_INTERCEPTOR = new GcLoginInterceptor("YOUR_CONSUMER_KEY", "bearer");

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

    public volatile String accessToken;
    public String consumerKey;
    public String bearerToken;
    public final LoginApi loginApi;

    public GcLoginInterceptor(String consumerKey, String bearerToken) {
        this.consumerKey = consumerKey;
        this.bearerToken = bearerToken;
        F.a_2 builder = new F.a_2();
        builder.a("https://api.groundspeak.com/");
        builder.a(SessionManager.createClient(new Interceptor[0]));
        g_2 callAdapterFactory = g_2.a();
        List<c_2.a_2> callAdapterFactories = builder.e;
        H.a(callAdapterFactory, "factory == null");
        callAdapterFactories.add(callAdapterFactory);
        k_2 converterFactory = new k_2();
        List<j_2.a_2> converterFactories = builder.d;
        H.a(converterFactory, "factory == null");
        converterFactories.add(converterFactory);
        GsonCustomConverterFactory gsonFactory = new GsonCustomConverterFactory(new JSON().gson);
        H.a(gsonFactory, "factory == null");
        converterFactories.add(gsonFactory);
        loginApi = builder.a().a(LoginApi.class);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        int retry=0;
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
        if (response != null && (response.code() == 401 || response.code() == 403)) {
            response = chain.proceed(finalRequest.newBuilder().removeHeader("Authorization").addHeader("Authorization", bearerToken + " " + accessToken).build());
        }

        return response;
    }

    public void loginAndUpdateToken() throws IOException {


        JsonObject postLoginObj = new JsonObject();

        postLoginObj.addProperty("UserName", SessionManager.getUserName());
        postLoginObj.addProperty("Password", SessionManager.getPassword());

        postLoginObj.addProperty("ConsumerKey", consumerKey);
        accessToken = ((LoginResult) loginApi.login(postLoginObj.toString()).execute().b).getGroundspeakAccessToken();

    }
}

package com.evrevia.gcapi_v1;

import b.v.sa;

import c.i.j_2;
import c.i.q.k_2;
import c.i.y.M;

import com.evrevia.gcapi_v1.auth.OAuth;
import com.evrevia.util.JNIHelper;

import l.a.b.a.a.a.c_2;
import l.a.b.a.b.a.a.a_2;

import m.F;

import okhttp3.OkHttpClient;

public class GcApiV1Client {
    /**
     * Read only in the static initializer, so setting it after the class loads changes neither the
     * token endpoint nor the base URL.
     */
    public static boolean STAGING = false;
    public static ApiClient client;
    public static OAuth oa;

    static {
        if (STAGING) {
            c_2.b_2 tokenRequest = new c_2.b_2("https://oauth-staging.geocaching.com/token");
            tokenRequest.b.put("client_id", JNIHelper.d());
            tokenRequest.b.put("client_secret", JNIHelper.e());
            tokenRequest.a(a_2.AUTHORIZATION_CODE);
            tokenRequest.b.put("redirect_uri", JNIHelper.h());
            oa = new OAuth(k_2.b, tokenRequest);
        } else {
            c_2.b_2 tokenRequest = new c_2.b_2("https://oauth.geocaching.com/token");
            tokenRequest.b.put("client_id", JNIHelper.a());
            tokenRequest.b.put("client_secret", JNIHelper.c());
            tokenRequest.a(a_2.AUTHORIZATION_CODE);
            tokenRequest.b.put("redirect_uri", JNIHelper.h());
            oa = new OAuth(k_2.b, tokenRequest);
        }
        client = new ApiClient();
        if (client.apiAuthorizations.containsKey("OAuth")) {
            throw new RuntimeException("auth name \"OAuth\" already in api authorizations");
        }
        client.apiAuthorizations.put("OAuth", oa);
        client.okBuilder.addInterceptor(oa);
        // This swaps in a new okBuilder; oa stays attached only because it was first put into
        // apiAuthorizations.
        client.configureFromOkclient(k_2.b);

        // Stores both token values, then reloads them, so the next token request carries the newly
        // stored value under j_2.d_2.h.
        oa.accessTokenListener = tokens -> {
            M.a.edit().putString(j_2.d_2.g,tokens.a).apply();
            M.a.edit().putString(j_2.d_2.h,tokens.b).apply();
            loadAccessToken();
        };

        // Runs after the listener is set, so startup uses whatever tokens were stored earlier.
        loadAccessToken();
    }

    /**
     * Puts the token request into refresh mode and clears any pending code; the refresh token is
     * null when nothing was stored.
     */
    public static void loadAccessToken() {
        oa.setAccessToken(sa.d());
        oa.tokenRequestBuilder.b.put("refresh_token", M.a.getString(j_2.d_2.h, null));
        oa.tokenRequestBuilder.a(a_2.REFRESH_TOKEN);
        oa.tokenRequestBuilder.b.put("code", null);
    }

    /**
     * Each call builds a fresh OkHttp client from the shared builder, so only interceptors added
     * before the call apply to the returned service.
     */
    public static <S> S createService(Class<S> serviceClass) {
        F.a_2 adapterBuilder = client.adapterBuilder;
        OkHttpClient.Builder okBuilder = client.okBuilder;
        adapterBuilder.a(okBuilder.build());
        return adapterBuilder.a().a(serviceClass);
    }

    /**
     * Reverses loadAccessToken: drops both tokens and switches the request to authorization-code
     * mode, carrying the given code.
     */
    public static void setCode(String code) {
        oa.setAccessToken(null);

        oa.tokenRequestBuilder.b.put("refresh_token", null);
        oa.tokenRequestBuilder.a(a_2.AUTHORIZATION_CODE);
        oa.tokenRequestBuilder.b.put("code", code);
    }
}

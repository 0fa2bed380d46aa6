/*
 * Builds one process-wide OAuth interceptor and ApiClient in a static initializer, then creates
 * Retrofit services from them. setCode puts the token request into authorization-code mode with a
 * fresh code. loadAccessToken puts it into refresh mode using stored values. After each token
 * response the listener saves both tokens and calls loadAccessToken, so later requests refresh the
 * token instead of reusing the code.
 */
package com.evrevia.gcapi_v1;

import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.api.SessionPrefs;
import com.evrevia.gcapi_v1.auth.OAuth;
import com.evrevia.net.HttpRequest;
import com.evrevia.util.JNIHelper;
import com.evrevia.util.PreferenceMigrator;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.message.types.GrantType;

import retrofit2.Retrofit;

import okhttp3.OkHttpClient;

public class GcApiV1Client {
    public static boolean STAGING = false;
    public static ApiClient client;
    public static OAuth oa;

    static {
        // This branch and ApiClient's base URL both read STAGING during class initialization, so
        // the token endpoint and the API host always match.
        if (STAGING) {
            OAuthClientRequest.TokenRequestBuilder tokenRequest = new OAuthClientRequest.TokenRequestBuilder("https://oauth-staging.geocaching.com/token");
            tokenRequest.setClientId(JNIHelper.d());
            tokenRequest.setClientSecret(JNIHelper.e());
            tokenRequest.setGrantType(GrantType.AUTHORIZATION_CODE);
            tokenRequest.setRedirectURI(JNIHelper.h());
            oa = new OAuth(HttpRequest.defaultClient(), tokenRequest);
        } else {
            OAuthClientRequest.TokenRequestBuilder tokenRequest = new OAuthClientRequest.TokenRequestBuilder("https://oauth.geocaching.com/token");
            tokenRequest.setClientId(JNIHelper.a());
            tokenRequest.setClientSecret(JNIHelper.c());
            tokenRequest.setGrantType(GrantType.AUTHORIZATION_CODE);
            tokenRequest.setRedirectURI(JNIHelper.h());
            oa = new OAuth(HttpRequest.defaultClient(), tokenRequest);
        }
        client = new ApiClient();
        if (client.apiAuthorizations.containsKey("OAuth")) {
            throw new RuntimeException("auth name \"OAuth\" already in api authorizations");
        }
        // The map entry must be added before configureFromOkclient, because that call replaces
        // okBuilder with one derived from the default client and re-adds only the interceptors
        // found in the map.
        client.apiAuthorizations.put("OAuth", oa);
        client.okBuilder.addInterceptor(oa);
        client.configureFromOkclient(HttpRequest.defaultClient());

        // Stores both token values, then reloads them, so the next token request carries the newly
        // stored value under PrefKeys.authPasswordKey.
        oa.accessTokenListener = tokens -> {
            PreferenceMigrator.getPrefs().edit().putString(PrefKeys.authSecretKey,tokens.getAccessToken()).apply();
            PreferenceMigrator.getPrefs().edit().putString(PrefKeys.authPasswordKey,tokens.getRefreshToken()).apply();
            loadAccessToken();
        };

        loadAccessToken();
    }

    public static void loadAccessToken() {
        oa.setAccessToken(SessionPrefs.getAccessToken());
        // This is null when no refresh token has been stored yet.
        oa.tokenRequestBuilder.setRefreshToken(PreferenceMigrator.getPrefs().getString(PrefKeys.authPasswordKey, null));
        oa.tokenRequestBuilder.setGrantType(GrantType.REFRESH_TOKEN);
        // Clearing the code stops an old authorization code from being sent along with a refresh
        // grant.
        oa.tokenRequestBuilder.setCode(null);
    }

    public static <S> S createService(Class<S> serviceClass) {
        Retrofit.Builder adapterBuilder = client.adapterBuilder;
        OkHttpClient.Builder okBuilder = client.okBuilder;
        // Each call builds a fresh OkHttpClient from the shared builder and sets it on the shared
        // Retrofit builder before creating the service.
        adapterBuilder.client(okBuilder.build());
        return adapterBuilder.build().create(serviceClass);
    }

    public static void setCode(String code) {
        // Dropping the current access and refresh tokens makes the next token request rely only on
        // the supplied authorization code.
        oa.setAccessToken(null);

        oa.tokenRequestBuilder.setRefreshToken(null);
        oa.tokenRequestBuilder.setGrantType(GrantType.AUTHORIZATION_CODE);
        oa.tokenRequestBuilder.setCode(code);
    }
}

/*
 * Checks every address the sign-in WebView starts loading and, as soon as one carries a token,
 * stores it and ends the screen instead of loading that page. onPageStarted asks takeToken first,
 * so the address holding the token is stopped before it loads; onPageFinished only hides the
 * activity's progress indicator. The keys written here are the same keys PgcApiClient reads.
 */
package com.evrevia.pgc;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrevia.activity.Oauth2PGCActivity;
import com.evrevia.util.PreferenceMigrator;

/**
 * Takes the Project-GC sign-in back in Oauth2PGCActivity's WebView. The page shows once it has
 * loaded. When the sign-in ends on an address whose query or fragment carries an OAuth 2
 * access_token, the token and the Project-GC profile name (profileName) are stored where
 * PgcApiClient reads them, and the screen closes.
 */
public class OauthWebViewClient extends WebViewClient {

    private final Oauth2PGCActivity activity;

    public OauthWebViewClient(Oauth2PGCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The check is made when a page starts loading, so the address with the token is stopped
        // at once by stopLoading.
        if (takeToken(url)) {
            view.stopLoading();
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This runs for every finished page, so the indicator hides as soon as the first sign-in
        // page is shown.
        activity.setProgressVisible(false);
    }

    /**
     * Stores the token the address carries and closes the screen; false when it carries none.
     */
    private boolean takeToken(String url) {
        Uri uri = Uri.parse(url);
        String token = param(uri, "access_token");
        // An empty token counts as none, so an address ending in access_token= keeps loading.
        if (token == null || token.isEmpty())
            return false;
        String account = param(uri, "profileName");
        // A missing profile name is stored as "", the same default getPgcAccount reads back; apply
        // updates the values in memory before finish runs.
        PreferenceMigrator.getPrefs().edit()
                .putString(PgcApiClient.TOKEN_KEY, token)
                .putString(PgcApiClient.ACCOUNT_KEY, account == null ? "" : account)
                .apply();
        activity.finish();
        return true;
    }

    private static String param(Uri uri, String name) {
        // Opaque addresses such as mailto: have no query, and getQueryParameter throws on them, so
        // they yield null.
        if (!uri.isHierarchical())
            return null;
        String value = uri.getQueryParameter(name);
        // A token in the fragment, as in #access_token=abc&profileName=x, is read by parsing the
        // fragment again as "?access_token=abc&profileName=x", which gives abc.
        if (value == null && uri.getFragment() != null)
            value = Uri.parse("?" + uri.getFragment()).getQueryParameter(name);
        return value;
    }
}

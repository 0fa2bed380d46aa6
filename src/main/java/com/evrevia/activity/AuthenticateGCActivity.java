package com.evrevia.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.evrevia.R;
import com.evrevia.activity.base.BaseActivity;
import com.evrevia.api.ApiResult;
import com.evrevia.api.GcApiClient;
import com.evrevia.api.SessionPrefs;
import com.evrevia.api.UserProfile;
import com.evrevia.api.live.GetOwnProfile;
import com.evrevia.oauth.GcOAuthClient;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.TraceLog;

/**
 * Sign-in: the user gives the account's name and password; GcOAuthClient.authorize() gives the
 * geocaching.com sign-in page, opened with them in the WebView. The page ends on the
 * x-geocaching:// callback, whose URL completeAuthorization turns into the token text that
 * SessionPrefs stores and GcApiClient reads. The user's name and id then come from the own
 * profile; the password is kept for the website logins.
 */
public class AuthenticateGCActivity extends BaseActivity {

    /**
     * The callback authorize() registers with the provider.
     */
    private static final String CALLBACK_PREFIX = "x-geocaching://oauth.callback";

    private final GcOAuthClient oauthClient = new GcOAuthClient();

    private WebView web;

    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_authenticategc);

        if (getIntent().getBooleanExtra("com.evrevia.extra.token_expired", false)) {
            Toast.makeText(this, getString(R.string.token_expired_sign_in_again), Toast.LENGTH_LONG).show();
        }

        // Each sign-in starts with an empty cookie store.
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().setAcceptCookie(true);

        web = (WebView) findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(CALLBACK_PREFIX)) {
                    completeSignIn(url);
                    return true;
                }
                return false;
            }
        });
        // The sign-in page has its own help and password links.
        findViewById(R.id.btnResetPwd).setVisibility(View.GONE);
        findViewById(R.id.btnHelp).setVisibility(View.GONE);
        web.setVisibility(View.GONE);
        findViewById(R.id.emptyview).setVisibility(View.GONE);
        findViewById(R.id.signInForm).setVisibility(View.VISIBLE);
        findViewById(R.id.btnSignIn).setOnClickListener(v -> startSignIn());
    }

    /**
     * Fetches the sign-in page address off the main thread and opens it with the user name and
     * password given. A failure closes the screen with the error.
     */
    private void startSignIn() {
        final String userName = ((EditText) findViewById(R.id.username)).getText().toString();
        password = ((EditText) findViewById(R.id.password)).getText().toString();
        findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return oauthClient.authorize();
                } catch (Exception e) {
                    TraceLog.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String url) {
                if (url == null) {
                    showError(GcOAuthClient.lastException);
                    return;
                }
                findViewById(R.id.emptyview).setVisibility(View.GONE);
                web.setVisibility(View.VISIBLE);
                web.loadUrl(url + "&UsernameOrEmail=" + Uri.encode(userName) + "&Password=" + Uri.encode(password));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Exchanges the callback for the token, stores it and reads the user's name and id from the
     * own profile. The web view is cleared once the page is no longer needed.
     */
    private void completeSignIn(final String callbackUrl) {
        web.setVisibility(View.GONE);
        findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
        web.post(new ClearWebViewRunnable(web));
        new AsyncTask<Void, Void, ApiResult>() {
            @Override
            protected ApiResult doInBackground(Void... voids) {
                ApiResult result = oauthClient.completeAuthorization(callbackUrl);
                if (!"OK".equals(result.message)) {
                    return result;
                }
                SessionPrefs.setAccessToken((String) result.data);
                GcApiClient.reset();
                return GetOwnProfile.requireAccessToken();
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                if (!"OK".equals(result.message) || !(result.data instanceof UserProfile)) {
                    Toast.makeText(AuthenticateGCActivity.this, getString(R.string.error_X, result.message), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                UserProfile profile = (UserProfile) result.data;
                SessionPrefs.setRefreshToken(password);
                SessionPrefs.setUserId(profile.id);
                SessionPrefs.setUserName(profile.userName);
                AuthUtils.refreshMembership(AuthenticateGCActivity.this);
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    private void showError(Exception e) {
        Toast.makeText(this, getString(R.string.error_X, e == null ? "" : String.valueOf(e.getMessage())), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Drops what the sign-in page left in the web view.
     */
    static void clearWebView(WebView webView) {
        webView.stopLoading();
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
    }
}

/*
 * Runs the project-gc.com OAuth2 page in a WebView driven by OauthWebViewClient. emptyView is
 * shown in place of the page until setProgressVisible(false) is called.
 */
package com.evrevia.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evrevia.activity.base.BaseActivity;
import com.evrevia.pgc.OauthWebViewClient;
import com.evrevia.ui.LoadingDialog;

import com.evrevia.R;

public class Oauth2PGCActivity extends BaseActivity {

    public LoadingDialog loadingDialog;

    /**
     * Keeps exactly one of the two views visible: true shows emptyView and hides the WebView, and
     * false does the reverse.
     */
    public final void setProgressVisible(boolean visible)
    {
        findViewById(R.id.webView).setVisibility(visible ? View.GONE : View.VISIBLE);
        findViewById(R.id.emptyView).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(2131492895);
        // Cookies and JavaScript are enabled before the login page loads.
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        WebView chromeWebView = findViewById(R.id.webView);

        WebSettings webSettings = chromeWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        chromeWebView.setWebViewClient(new OauthWebViewClient(this));
        // The page starts hidden, and the client is given this activity, so it can reveal the page
        // through setProgressVisible.
        setProgressVisible(true);
        chromeWebView.loadUrl("https://project-gc.com/oauth2.php");
    }

    public boolean hasNavigationDrawer() {
        return false;
    }
}

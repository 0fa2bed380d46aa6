/*
 * Opens the URL passed in the intent in a JavaScript-enabled WebView, sending the current access
 * token from GcLoginInterceptor as an AccessToken header with the first load.
 */
package com.evrevia.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrevia.activity.base.BaseActivity;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;

import com.evrevia.gcapi_common.GcLoginInterceptor;

import java.util.HashMap;
import java.util.Map;

public class GcPromotionActivity extends BaseActivity
{
    /**
     * Stays empty when the intent carries no URL extra.
     */
    @BundleField(key = "com.evrevia.extra.url")
    public String url = "";

    @InjectView(id = 2131296487)
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(2131492897);
        Map<String, String> headerData = new HashMap<>();
        headerData.put("AccessToken", GcLoginInterceptor.COMMUNICATIONS_LOGIN_INTERCEPTOR.accessToken);

        webView.getSettings().setJavaScriptEnabled(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(url, headerData);
    }


    public boolean hasNavigationDrawer() {
        return false;
    }

}

package com.evrevia.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.activity.base.BaseActivity;
import app.core.inject.InjectExtra;
import app.core.inject.InjectView;
import app.core.inject.Injected;

import com.evrevia.gcapi_common.GcLoginInterceptor;

import java.util.HashMap;
import java.util.Map;

public class GcPromotionActivity extends BaseActivity
{
    @InjectExtra("com.evrevia.extra.url")
    @Injected
    public String url = "";

    @InjectView(2131296487)
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(2131492897);
        Map<String, String> headerData = new HashMap<>();
        headerData.put("AccessToken", GcLoginInterceptor.COMMUNICATIONS_LOGIN_INTERCEPTOR.accessToken);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(url, headerData);
    }


    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

}

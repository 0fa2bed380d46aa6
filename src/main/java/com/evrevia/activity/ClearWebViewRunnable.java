/*
 * Runnable that captures one WebView and, when run, passes it to
 * AuthenticateGCActivity.clearWebView, so that call can be scheduled wherever a Runnable is
 * accepted.
 */
package com.evrevia.activity;

import android.webkit.WebView;

final class ClearWebViewRunnable implements Runnable {
    private final WebView webView;

    ClearWebViewRunnable(final WebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        AuthenticateGCActivity.clearWebView(webView);
    }
}

/*
 * Shows a Messenger chat plugin in a WebView: onCreate enables cookies and JavaScript, then loads
 * the HTML held in messengerChatHtml under a fixed base URL.
 */
package com.evrevia.activity;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evrevia.activity.base.BaseActivity;

import com.evrevia.R;

public class FacebookChatActivity extends BaseActivity
{

    /**
     * Defines fbAsyncInit to call FB.init, injects the SDK script only if no element with id
     * facebook-jssdk exists yet, and declares the chat div whose page_id and attribution the
     * plugin reads.
     */
    public String messengerChatHtml = "" +
            "<!-- Messenger Chat Plugin Code -->\n" +
            "    <div id=\"fb-root\"></div>\n" +
            "      <script>\n" +
            "        window.fbAsyncInit = function() {\n" +
            "          FB.init({\n" +
            "            xfbml            : true,\n" +
            "            version          : 'v10.0'\n" +
            "          });\n" +
            "        };\n" +
            "\n" +
            "        (function(d, s, id) {\n" +
            "          var js, fjs = d.getElementsByTagName(s)[0];\n" +
            "          if (d.getElementById(id)) return;\n" +
            "          js = d.createElement(s); js.id = id;\n" +
            "          js.src = 'https://connect.facebook.net/en_US/sdk/xfbml.customerchat.js';\n" +
            "          fjs.parentNode.insertBefore(js, fjs);\n" +
            "        }(document, 'script', 'facebook-jssdk'));\n" +
            "      </script>\n" +
            "\n" +
            "      <!-- Your Chat Plugin code -->\n" +
            "      <div class=\"fb-customerchat\"\n" +
            "        attribution=\"page_inbox\"\n" +
            "        page_id=\"FB_PAGE_ID\">\n" +
            "      </div>";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(2131492911);
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        WebView chromeWebView = findViewById(R.id.webView);

        WebSettings webSettings = chromeWebView.getSettings();
        // Needed because the snippet consists of scripts; without JavaScript the plugin never
        // loads.
        webSettings.setJavaScriptEnabled(true);
        // The base URL gives the inline page that origin instead of a blank one. The content is
        // decoded as UTF-8, and no history URL is recorded.
        chromeWebView.loadDataWithBaseURL("https://www.app-site.example", messengerChatHtml, "text/html; charset=utf-8", "utf-8", null);
    }

    public boolean hasNavigationDrawer() {
        return false;
    }


}

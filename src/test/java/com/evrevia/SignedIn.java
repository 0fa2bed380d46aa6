/*
 * Gives a test a signed-in app against a freshly started services server. as clears the app's
 * static session state, fills in and submits the sign-in screen, plays the WebView's part through
 * browse, then waits until sign-in and the membership refresh have finished. await is the shared
 * wait loop the other tests also use.
 */
package com.evrevia;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.evrevia.activity.AuthenticateGCActivity;
import com.evrevia.api.SessionPrefs;
import com.evrevia.gcapi_common.GcLoginInterceptor;
import com.evrevia.gcapi_scrape.GCClient;
import com.evrevia.gcapi_web.TokenStore;
import com.evrevia.net.HttpRequest;
import com.evrevia.util.AuthUtils;
import com.evrevia.web.GeocachingSession;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;
import stubserver.ServicesServer;

/**
 * Starts the services' replacement and signs a user in through the sign-in screen, playing the
 * screen's browser (a WebView loads nothing under Robolectric).
 */
public class SignedIn {

    public static ServicesServer as(String userName) throws Exception {
        // The returned server holds the state that tests read and change, such as the users and
        // their passwords.
        ServicesServer s = ServicesServer.start();
        // a new process, signed out: nothing of an earlier test (Robolectric keeps the app's statics)
        SessionPrefs.clearSession();
        GCClient.INSTANCE = null;
        // The instance field is cleared through reflection; setAccessible lets a non-public field
        // be written.
        Field session = GeocachingSession.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        TokenStore.sAccessToken = null;
        // One chained assignment clears the token of all three login interceptors.
        GcLoginInterceptor.LABS_LOGIN_INTERCEPTOR.accessToken = GcLoginInterceptor.INTERNAL_LOGIN_INTERCEPTOR.accessToken
                = GcLoginInterceptor.COMMUNICATIONS_LOGIN_INTERCEPTOR.accessToken = null;

        AuthenticateGCActivity screen = Robolectric.buildActivity(AuthenticateGCActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.username)).setText(userName);
        ((EditText) screen.findViewById(R.id.password)).setText(s.state.user(userName).password);
        screen.findViewById(R.id.btnSignIn).performClick();
        // The click must make the WebView load a page, which browse then fetches in its place.
        browse(screen.findViewById(R.id.web));
        await(screen::isFinishing);
        if (!AuthUtils.isSignedIn()) throw new AssertionError("sign-in failed: " + ShadowToast.getTextOfLatestToast());
        await(() -> !SessionPrefs.getTokenSecret().isEmpty()); // the membership refresh has landed
        return s;
    }

    /** The browser: fetches the page the WebView opens and hands a redirect on to its client. */
    public static Response browse(WebView web) throws Exception {
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // When the response carries a Location header, that target is handed to the WebView's
        // client, as if the browser had navigated there.
        Response page = HttpRequest.defaultClient().newCall(new Request.Builder().url(shadowOf(web).getLastLoadedUrl()).build()).execute();
        if (page.header("Location") != null) shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.header("Location"));
        return page;
    }

    /** Runs the main looper until the background work has given its result. */
    public static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before each wait, so a condition that is already true returns
        // at once. Otherwise each round idles the main looper and sleeps 20 ms, until 60 seconds
        // have passed.
        for (long end = System.currentTimeMillis() + 60000; !done.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("nothing arrived");
            ShadowLooper.idleMainLooper();
        }
    }
}

/*
 * Checks the sign-in screen both ways. A correct sign-in leaves the app signed in as a non-premium
 * user, whose stored token and password also work for the website logins. A refused authorization
 * leaves it signed out with an empty access token.
 */
package com.evrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.evrevia.R;
import com.evrevia.SignedIn;
import com.evrevia.api.GcApiClient;
import com.evrevia.api.SessionPrefs;
import com.evrevia.gcapi_scrape.GCClient;
import com.evrevia.gcapi_web.TokenStore;
import com.evrevia.gcapi_web.WebLoginInterceptor;
import com.evrevia.util.AuthUtils;
import com.evrevia.web.GeocachingSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServicesServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticateGCActivityTest {

    @Test
    public void signInStoresTokenUserAndPasswordForTheWebsiteLogins() throws Exception {
        ServicesServer s = SignedIn.as("tester");
        assertTrue(AuthUtils.isSignedIn());
        assertFalse(AuthUtils.isPremium());
        // The id 1001 and the name match the server's record for the user.
        assertEquals(1001L, (long) SessionPrefs.getUserId());
        assertEquals("tester", SessionPrefs.getUserName());
        // The server maps the access token the app stores back to the same user.
        assertEquals("tester", s.state.userByToken(GcApiClient.getInstance().getAccessTokenOrDefault()).name);
        // the website logins sign in with the stored password
        assertTrue(GCClient.getInstance().startSession());
        assertEquals("OK", GeocachingSession.verifyLogin());
        new WebLoginInterceptor().attemptLogin();
        assertEquals("tester", s.state.userByToken(TokenStore.sAccessToken).name);
    }

    @Test
    public void refusedAuthorizeLeavesSignedOut() throws Exception {
        // Only the server starts here; this user is never signed in.
        ServicesServer.start();
        SessionPrefs.clearSession(); // signed out, whatever an earlier test left
        AuthenticateGCActivity screen = Robolectric.buildActivity(AuthenticateGCActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.username)).setText("tester");
        ((EditText) screen.findViewById(R.id.password)).setText("wrong");
        screen.findViewById(R.id.btnSignIn).performClick();
        WebView web = screen.findViewById(R.id.web);
        // With the wrong password, the page the WebView opened answers 401.
        assertEquals(401, SignedIn.browse(web).code());
        // a callback the replacement didn't authorize: its token is refused
        String token = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("oauth_token");
        // The callback is delivered by hand with the page's own oauth_token and an arbitrary
        // verifier, neither of which the server authorized.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "x-geocaching://oauth.callback/callback?oauth_token=" + token + "&oauth_verifier=x");
        SignedIn.await(screen::isFinishing);
        assertFalse(AuthUtils.isSignedIn());
        assertEquals("", SessionPrefs.getAccessToken());
    }
}

/*
 * Sign-in: the website's OAuth 1.0a endpoint (oauth/mobileoauth.ashx: request token, the authorize
 * page, which takes the user name and password the sign-in screen gives, and the access token;
 * any signature is accepted), the Live v6 calls of every sign-in (GetYourUserProfile,
 * GetAPILimits), and the website login (account/signin, the account's preferences, the web API
 * token) whose session cookie the website routes read through webUser.
 */
package stubserver;

import static stubserver.SearchRoutes.map;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignInRoutes {

    /** The website's session cookie: an access token of the signed-in user. */
    public static final String SESSION = "session";

    public static void register(ServicesServer s) {
        s.route("GET", "www.geocaching.com", "/oauth/mobileoauth.ashx", c -> oauth(s.state, c));
        AccountRoutes.live(s, "GetYourUserProfile", (st, u, q) -> {
            int hides = 0;
            for (State.Cache k : st.caches) if (k.ownerId == u.id) hides++;
            return AccountRoutes.ok("Profile", map("User", map("Id", u.id,
                    "UserName", u.name, "PublicGuid", u.publicGuid, "AvatarUrl", u.avatarUrl, "FindCount", u.found.size(),
                    "HideCount", hides, "MemberType", map("MemberTypeId", u.memberTypeId, "MemberTypeName", u.memberTypeId > 1 ? "Premium" : "Basic"))));
        });
        AccountRoutes.live(s, "GetAPILimits", (st, u, q) -> AccountRoutes.ok());
        s.route("*", "www.geocaching.com", "/account/signin", c -> {
            State.User u = s.state.user(c.param("UsernameOrEmail"));
            if (c.method.equals("POST") && u != null && u.password.equals(c.param("Password"))) {
                c.setCookie(SESSION, s.state.issueToken(u.name)).redirect("www.geocaching.com", "/account/signin");
                return;
            }
            u = c.method.equals("POST") ? null : webUser(s.state, c);
            c.html((u != null ? "<a class=\"user-name\" title=\"" + u.name + "\">" + u.name + "</a>" : "")
                    + "<div id=\"SignupSignin\"><form action=\"/account/login\" method=\"post\"><input type=\"hidden\" name=\"__RequestVerificationToken\" id=\"__RequestVerificationToken\" value=\""
                    + s.state.newGuid() + "\" /><input name=\"UsernameOrEmail\" /><input name=\"Password\" type=\"password\" /></form></div>");
        });
        s.route("GET", "www.geocaching.com", "/account/settings/preferences", c -> {
            State.User u = webUser(s.state, c);
            if (u == null) c.redirect("www.geocaching.com", "/account/signin");
            else c.html("<select name=\"DateFormat\"><option selected=\"selected\" value=\"" + u.dateFormat + "\">" + u.dateFormat + "</option></select>");
        });
        s.route("GET", "www.geocaching.com", "/account/oauth/token", c -> {
            State.User u = webUser(s.state, c);
            if (u == null) c.text(401, "not signed in");
            else c.json(200, map("access_token", s.state.issueToken(u.name), "token_type", "bearer", "expires_in", "3599"));
        });
    }

    /** The user signed in on the website with the request's session cookie, or null. */
    public static State.User webUser(State st, Call c) {
        return st.userByToken(c.cookie(SESSION));
    }

    /** Request token (with oauth_callback), the authorize page (a GET with oauth_token), access token (with oauth_verifier). */
    private static void oauth(State st, Call c) throws IOException {
        Map<String, String> a = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(c.header("Authorization")));
        while (m.find()) a.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        if (a.containsKey("oauth_callback")) {
            String token = st.newGuid();
            st.requestTokens.put(token, new String[] {a.get("oauth_callback"), null, null});
            // The token secret sent here is a fresh GUID that is never stored, so no later request
            // can be checked against it. In OAuth 1.0a the client signs its later requests with
            // this secret and the provider verifies them.
            c.text(200, "oauth_token=" + token + "&oauth_token_secret=" + st.newGuid() + "&oauth_callback_confirmed=true");
        } else if (a.containsKey("oauth_token")) {
            String[] r = st.requestTokens.remove(a.get("oauth_token"));
            if (r == null || r[1] == null || !r[1].equals(a.get("oauth_verifier"))) c.text(401, "token refused");
            else c.text(200, "oauth_token=" + st.issueToken(r[2]) + "&oauth_token_secret=" + st.newGuid());
        } else {
            String[] r = st.requestTokens.get(c.param("oauth_token"));
            State.User u = st.user(c.param("UsernameOrEmail"));
            if (r == null || u == null || !u.password.equals(c.param("Password"))) {
                c.text(401, "wrong user name or password");
                return;
            }
            r[1] = st.newGuid();
            r[2] = u.name;
            c.redirect(null, r[0] + "?oauth_token=" + c.param("oauth_token") + "&oauth_verifier=" + r[1]);
        }
    }
}

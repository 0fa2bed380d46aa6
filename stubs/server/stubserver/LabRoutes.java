/*
 * Lab adventures: the labs login side-call (LiveV6 internal/Login), the adventure list, one
 * adventure, the find-code submit, a lab's page and its short link, from State.labs and the user
 * the labs token stands for.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class LabRoutes {

    public static void register(ServicesServer s) {
        s.route("POST", "api.groundspeak.com", "/LiveV6/Geocaching.svc/internal/Login", c -> {
            JsonObject in = c.json().getAsJsonObject(), out = new JsonObject(), status = new JsonObject();
            State.User u = s.state.user(in.get("UserName").getAsString());
            String pw = in.get("Password").getAsString();
            boolean ok = u != null && (pw.equals(u.password) || u == s.state.userByToken(pw));
            status.addProperty("StatusCode", ok ? 0 : 3);
            status.addProperty("StatusMessage", ok ? "OK" : "Invalid user name or password");
            out.add("Status", status);
            if (ok) out.addProperty("GroundspeakAccessToken", s.state.issueToken(u.name));
            c.json(200, out);
        });
        s.route("GET", "labs-api.geocaching.com", "/Api/Adventures/SearchV3", c -> {
            State.User u = user(s, c);
            JsonArray list = new JsonArray();
            // None of the request's search terms are read, so every stored lab is listed for any
            // signed-in user, where the real search filters the labs by the place and radius it is
            // given.
            if (u != null) for (State.Lab l : s.state.labs) list.add(adventure(l, u));
            c.json(u == null ? 401 : 200, list);
        });
        s.route("GET", "labs-api.geocaching.com", "/Api/Adventures/([0-9a-f-]{36})", c -> {
            State.User u = user(s, c);
            State.Lab l = lab(s, c.group(1));
            if (u == null || l == null) c.text(u == null ? 401 : 404, "");
            else c.json(200, adventure(l, u));
        });
        s.route("POST", "labs-api.geocaching.com", "/Api/Adventures/EnterFindCode", c -> {
            JsonObject in = c.json().getAsJsonObject();
            State.User u = user(s, c);
            State.Lab l = lab(s, in.get("AdventureId").getAsString());
            if (u == null || l == null) {
                c.text(u == null ? 401 : 404, "");
                return;
            }
            for (State.Stage g : l.stages) {
                if (!g.id.equalsIgnoreCase(in.get("GeocacheId").getAsString())) continue;
                if (g.foundBy.contains(u.name)) c.json(200, 3);
                else if (!norm(g.answer).equals(norm(in.get("FindCode").getAsString()))) c.json(200, 1);
                else {
                    g.foundBy.add(u.name);
                    c.json(200, 0);
                }
            }
        });
        s.route("GET", "labs.geocaching.com", "/Adventures/Details/([0-9a-f-]{36})", c -> {
            State.Lab l = lab(s, c.group(1));
            if (l == null) c.text(404, "");
            else c.html("<html><title>" + l.title + "</title><body>" + l.description + "</body></html>");
        });
        s.route("GET", "adventurelab.page.link", "/(\\w+)", c -> {
            for (State.Lab l : s.state.labs) {
                if (l.smartLink.equals(c.group(1))) c.redirect("labs.geocaching.com", "/Adventures/Details/" + l.id);
            }
        });
    }

    /** The user of the request's token ("bearer token"), or null. */
    static State.User user(ServicesServer s, Call c) {
        String a = c.header("Authorization");
        return a == null ? null : s.state.userByToken(a.substring(a.indexOf(' ') + 1));
    }

    private static State.Lab lab(ServicesServer s, String id) {
        for (State.Lab l : s.state.labs) if (l.id.equalsIgnoreCase(id)) return l;
        return null;
    }

    private static String norm(String answer) {
        return answer.toLowerCase().replace(" ", "");
    }

    private static JsonObject adventure(State.Lab l, State.User u) throws Exception {
        JsonObject a = summary(l.id, l.title, l.description, l.lat, l.lon);
        a.addProperty("Visibility", 2);
        a.addProperty("OwnerUsername", l.owner);
        a.addProperty("SmartLinkString", l.smartLink);
        a.addProperty("TotalGeocachesCount", l.stages.size());
        JsonArray stages = new JsonArray();
        int done = 0;
        for (State.Stage g : l.stages) {
            JsonObject o = summary(g.id, g.title, g.question, g.lat, g.lon);
            o.addProperty("Order", stages.size() + 1);
            o.addProperty("Question", g.question);
            o.addProperty("PlayableStatus", 1);
            o.addProperty("IsComplete", g.foundBy.contains(u.name));
            // the app's answer hint: MD5 of the user's public guid and the answer, lower case, no spaces
            byte[] md5 = MessageDigest.getInstance("MD5").digest(norm(u.publicGuid + g.answer).getBytes(StandardCharsets.UTF_8));
            o.addProperty("FindCodeHashBase16", String.format("%032x", new BigInteger(1, md5)));
            if (g.foundBy.contains(u.name)) done++;
            stages.add(o);
        }
        a.addProperty("CompletedGeocachesCount", done);
        a.add("GeocacheSummaries", stages);
        return a;
    }

    private static JsonObject summary(String id, String title, String description, double lat, double lon) {
        JsonObject o = new JsonObject(), loc = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("Title", title);
        o.addProperty("Description", description);
        loc.addProperty("Latitude", lat);
        loc.addProperty("Longitude", lon);
        loc.addProperty("Altitude", 0);
        o.add("Location", loc);
        return o;
    }
}

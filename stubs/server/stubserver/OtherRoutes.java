/*
 * The other-version screens' services: the v1 token exchange (a sign-in stand-in), geo tours and
 * their caches, the final-coordinates check, Project-GC's sign-in (a stand-in) and virtual GPS
 * lists, and GeoNames' time zone of a place; v1 geocaches as the app's v1 model reads them.
 */
package stubserver;

import static stubserver.SearchRoutes.avatar;
import static stubserver.SearchRoutes.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OtherRoutes {

    public static void register(ServicesServer s) {
        s.route("POST", "oauth.geocaching.com", "/token", c -> {
            // the app keeps the password it signed in with as its first refresh token
            String t = c.param(c.param("code") != null ? "code" : "refresh_token");
            State.User u = s.state.userByToken(t);
            for (State.User p : s.state.users) if (u == null && p.password.equals(t)) u = p;
            if (u == null) c.json(400, map("error", "invalid_grant"));
            else c.json(200, map("access_token", s.state.issueToken(u.name), "refresh_token", s.state.issueToken(u.name),
                    "token_type", "bearer", "expires_in", 3599));
        });
        s.route("GET", "api.groundspeak.com", "/v1/geotours(/(\\w+)/geocaches)?", c -> {
            State.User u = LabRoutes.user(s, c);
            if (u == null) {
                c.text(401, "");
                return;
            }
            List<Object> all = new ArrayList<>();
            for (State.BookmarkList t : s.state.geoTours) {
                if (c.group(2) != null) {
                    if (t.guid.equalsIgnoreCase(c.group(2))) for (String code : t.codes) all.add(geocache(s.state, s.state.cache(code), u));
                    continue;
                }
                State.Cache first = s.state.cache(t.codes.get(0));
                int favorites = 0;
                for (String code : t.codes) favorites += s.state.cache(code).favorites;
                all.add(map("referenceCode", t.guid, "name", t.name, "geocacheCount", t.codes.size(), "favoritePoints", favorites,
                        "postedCoordinates", map("latitude", first.lat, "longitude", first.lon)));
            }
            int skip = Integer.parseInt(c.param("skip")), take = Integer.parseInt(c.param("take"));
            c.header("x-total-count", "" + all.size()).json(200, all.subList(Math.min(skip, all.size()), Math.min(skip + take, all.size())));
        });
        s.route("POST", "api.groundspeak.com", "/v1/geocaches/(\\w+)/finalcoordinates", c -> {
            State.Cache g = s.state.cache(c.group(1));
            if (LabRoutes.user(s, c) == null || g == null) {
                c.text(g == null ? 404 : 401, "");
                return;
            }
            // the final: a waypoint of type Final Location, else the posted coordinates
            double lat = g.lat, lon = g.lon;
            for (State.Waypoint w : g.waypoints) {
                if ("Final Location".equals(w.type)) {
                    lat = w.lat;
                    lon = w.lon;
                }
            }
            Map<?, ?> at = Call.GSON.fromJson(c.text(), Map.class);
            boolean right = Math.abs((Double) at.get("latitude") - lat) < 2e-5 && Math.abs((Double) at.get("longitude") - lon) < 2e-5;
            c.text(right ? 204 : 400, "");
        });
        s.route("GET", "project-gc.com", "/oauth2.php", c -> {
            // the sign-in (a stand-in): its form's user name and password give a token to the app's WebView
            State.User u = s.state.user(c.param("username"));
            if (u != null && u.password.equals(c.param("password"))) {
                c.redirect("project-gc.com", "/oauth2.php?access_token=" + s.state.issueToken(u.name) + "&profileName=" + u.name);
            } else {
                c.html("<form action=\"oauth2.php\"><input name=\"username\"><input name=\"password\" type=\"password\"></form>");
            }
        });
        s.route("GET", "project-gc.com", "/api/vgps/(lists?)", c -> {
            State.User u = LabRoutes.user(s, c);
            if (u == null || !u.name.equalsIgnoreCase(c.param("profileName"))) {
                c.text(401, "");
                return;
            }
            List<Object> lists = new ArrayList<>();
            for (State.BookmarkList l : s.state.vgpsLists) {
                if (!l.owner.equalsIgnoreCase(u.name)) continue;
                if (c.group(1).equals("lists")) lists.add(map("id", Long.parseLong(l.guid), "name", l.name, "cacheCount", l.codes.size()));
                else if (l.guid.equals(c.param("listId"))) for (String code : l.codes) lists.add(geocache(s.state, s.state.cache(code), u));
            }
            c.json(200, c.group(1).equals("lists") ? map("lists", lists) : lists);
        });
        s.route("GET", "api.geonames.org", "/timezoneJSON", c -> {
            // the place's time zone by its longitude: whole hours east or west of Greenwich
            long hours = Math.round(Double.parseDouble(c.param("lng")) / 15);
            c.json(200, map("lat", Double.parseDouble(c.param("lat")), "lng", Double.parseDouble(c.param("lng")), "gmtOffset", hours,
                    "timezoneId", hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours)));
        });
    }

    /** A cache as the v1 API gives it, with the user's own data. */
    static Map<String, Object> geocache(State st, State.Cache g, State.User me) {
        List<Object> waypoints = new ArrayList<>(), logs = new ArrayList<>(), attributes = new ArrayList<>();
        for (State.Waypoint w : g.waypoints) {
            waypoints.add(map("prefix", w.prefix, "name", w.name, "typeName", w.type, "description", w.note,
                    "coordinates", map("latitude", w.lat, "longitude", w.lon)));
        }
        for (State.Log l : g.logs) {
            logs.add(map("referenceCode", code("GL", l.id), "loggedDate", l.date, "geocacheLogType", map("id", l.typeId),
                    "owner", map("referenceCode", code("PR", l.finderId), "username", l.finder, "avatarUrl", avatar(st.user(l.finder))), "text", l.text));
        }
        for (State.Attribute a : g.attributes) attributes.add(map("id", a.id, "isOn", a.on));
        return map("referenceCode", g.code, "name", g.name, "status", g.archived ? "Archived" : g.available ? "Active" : "Disabled",
                "ownerAlias", g.placedBy, "owner", map("referenceCode", code("PR", g.ownerId), "username", g.owner),
                "difficulty", g.difficulty, "terrain", g.terrain, "placedDate", g.hidden, "shortDescription", g.shortDesc,
                "longDescription", g.longDesc, "containsHtml", g.longDesc != null && g.longDesc.contains("<"), "hints", g.hint,
                "favoritePoints", g.favorites, "geocacheType", map("id", g.typeId), "geocacheSize", map("id", g.sizeId),
                "postedCoordinates", map("latitude", g.lat, "longitude", g.lon), "additionalWaypoints", waypoints,
                "geocacheLogs", logs, "attributes", attributes,
                // the state keeps no dates of finds
                "userData", map("foundDate", me != null && me.found.contains(g.code) ? g.hidden : null, "note", ""));
    }

    /** A reference code of an id (GcCodeEncoder's encoding): hex below 65536, else base 31 with an offset. */
    static String code(String prefix, long id) {
        if (id < 65536) return prefix + Long.toHexString(id).toUpperCase();
        StringBuilder b = new StringBuilder();
        for (long n = id + 411120; n > 0; n /= 31) b.insert(0, "0123456789ABCDEFGHJKMNPQRTVWXYZ".charAt((int) (n % 31)));
        return prefix + b;
    }
}

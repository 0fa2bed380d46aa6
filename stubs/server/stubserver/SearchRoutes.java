/*
 * Route group of the services' replacement: the Live v6 searches (SearchForGeocaches,
 * GetMoreGeocaches, GetGeocacheStatus) answered from the stored caches, with the filters the
 * app's clients send; the website's pages the searches read are in SearchPages.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchRoutes {

    static final String API = "/LiveV6/Geocaching\\.svc/";
    /** Full details a user may receive (the reply's CacheLimits); a lite record has 10000. */
    static final int MAX_DETAILS = 6000;
    /** Each access token's last search (the matching codes, for GetMoreGeocaches) and full records sent. */
    private static final Map<String, List<String>> lastSearch = new HashMap<>();
    private static final Map<String, Integer> served = new HashMap<>();

    public static void register(ServicesServer s) {
        s.route("POST", "api.groundspeak.com", API + "SearchForGeocaches", c -> search(s.state, c, false));
        s.route("POST", "api.groundspeak.com", API + "GetMoreGeocaches", c -> search(s.state, c, true));
        s.route("POST", "api.groundspeak.com", API + "GetGeocacheStatus", c -> {
            JsonObject q = c.json().getAsJsonObject();
            if (s.state.userByToken(str(q, "AccessToken")) == null) {
                c.json(200, map("Status", status(141, "The AccessToken provided is not valid"), "GeocacheStatuses", new ArrayList<>()));
                return;
            }
            List<Object> out = new ArrayList<>();
            for (String code : strings(q, "CacheCodes")) {
                State.Cache g = s.state.cache(code);
                if (g == null) continue;
                int tbs = 0;
                for (State.Trackable t : s.state.trackables) if (g.code.equalsIgnoreCase(t.cacheCode)) tbs++;
                out.add(map("CacheCode", g.code, "CacheName", g.name, "CacheType", g.typeId, "Archived", g.archived,
                        "Available", g.available, "Premium", g.premium, "TrackableCount", tbs));
            }
            c.json(200, map("Status", status(0, "OK"), "GeocacheStatuses", out));
        });
        SearchPages.register(s);
    }

    static Map<String, Object> status(int code, String message) {
        return map("StatusCode", code, "StatusMessage", message, "ExceptionDetails", "");
    }

    /** SearchForGeocaches, or with more the next page of the token's last search. */
    private static void search(State st, Call c, boolean more) throws Exception {
        JsonObject q = c.json().getAsJsonObject();
        String token = str(q, "AccessToken");
        State.User me = st.userByToken(token);
        if (me == null) {
            c.json(200, map("Status", status(141, "The AccessToken provided is not valid"), "Geocaches", new ArrayList<>()));
            return;
        }
        List<String> codes = more ? lastSearch.getOrDefault(token, new ArrayList<>()) : match(st, q);
        if (!more) lastSearch.put(token, codes);
        int from = more ? num(q, "StartIndex", 0) : 0;
        int to = Math.min(codes.size(), from + num(q, "MaxPerPage", 50));
        boolean lite = q.has("IsLite") && q.get("IsLite").getAsBoolean();
        List<Object> page = new ArrayList<>();
        for (int i = from; i < to; i++) {
            State.Cache g = st.cache(codes.get(i));
            if (g != null) page.add(geocache(st, g, me, lite, num(q, "GeocacheLogCount", 0)));
        }
        int sent = served.merge(token, lite ? 0 : page.size(), Integer::sum);
        c.json(200, map("Status", status(0, "OK"), "Geocaches", page, "TotalMatchingCaches", codes.size(),
                "CacheLimits", map("CachesLeft", MAX_DETAILS - sent, "CurrentCacheCount", sent, "MaxCacheCount", MAX_DETAILS)));
    }

    /** The codes of the stored caches that pass every filter of the request; nearest first around a point. */
    static List<String> match(State st, JsonObject q) {
        List<State.Cache> out = new ArrayList<>();
        JsonObject f;
        for (State.Cache g : st.caches) {
            if ((f = obj(q, "CacheCode")) != null && !strings(f, "CacheCodes").contains(g.code.toUpperCase())) continue;
            if ((f = obj(q, "PointRadius")) != null && distance(g, f.getAsJsonObject("Point")) > f.get("DistanceInMeters").getAsDouble()) continue;
            if ((f = obj(q, "Viewport")) != null) {
                JsonObject br = f.getAsJsonObject("BottomRight"), tl = f.getAsJsonObject("TopLeft");
                if (g.lat < dbl(br, "Latitude") || g.lat > dbl(tl, "Latitude") || g.lon < dbl(tl, "Longitude") || g.lon > dbl(br, "Longitude")) continue;
            }
            if ((f = obj(q, "GeocacheExclusions")) != null && (differs(f, "Archived", g.archived)
                    || differs(f, "Available", g.available) || differs(f, "Premium", g.premium))) continue;
            if ((f = obj(q, "NotFoundByUsers")) != null && foundBy(st, strings(f, "UserNames"), g)) continue;
            if ((f = obj(q, "NotHiddenByUsers")) != null && strings(f, "UserNames").contains(g.owner.toUpperCase())) continue;
            if ((f = obj(q, "HiddenByUsers")) != null && !strings(f, "UserNames").contains(g.owner.toUpperCase())) continue;
            if ((f = obj(q, "GeocacheType")) != null && !strings(f, "GeocacheTypeIds").contains("" + g.typeId)) continue;
            if ((f = obj(q, "GeocacheContainerSize")) != null && !strings(f, "GeocacheContainerSizeIds").contains("" + g.sizeId)) continue;
            if ((f = obj(q, "Difficulty")) != null && outside(g.difficulty, f, "MinDifficulty", "MaxDifficulty")) continue;
            if ((f = obj(q, "Terrain")) != null && outside(g.terrain, f, "MinTerrain", "MaxTerrain")) continue;
            if ((f = obj(q, "FavoritePoints")) != null && outside(g.favorites, f, "MinFavoritePoints", "MaxFavoritePoints")) continue;
            if ((f = obj(q, "GeocacheName")) != null && !g.name.toLowerCase().contains(str(f, "GeocacheName").toLowerCase())) continue;
            out.add(g);
        }
        JsonObject p = obj(q, "PointRadius");
        if (p != null) out.sort(Comparator.comparingDouble(g -> distance(g, p.getAsJsonObject("Point"))));
        List<String> codes = new ArrayList<>();
        for (State.Cache g : out) codes.add(g.code);
        return codes;
    }

    static boolean foundBy(State st, Set<String> names, State.Cache g) {
        for (String n : names) {
            State.User u = st.user(n);
            if (u != null && u.found.contains(g.code)) return true;
        }
        return false;
    }

    /**
     * A cache as Live v6 gives it, with the members the app reads. A lite record (MaxDetailCount
     * 10000) has the summary only; a full one adds the texts, attributes, waypoints and newest logs.
     */
    public static Map<String, Object> geocache(State st, State.Cache g, State.User me, boolean lite, int logCount) {
        Map<String, Object> m = map("Code", g.code, "Name", g.name, "Latitude", g.lat, "Longitude", g.lon, "Archived", g.archived,
                "Available", g.available, "PlacedBy", g.placedBy, "Owner", map("Id", g.ownerId), "Difficulty", g.difficulty,
                "Terrain", g.terrain, "UTCPlaceDate", date(g.hidden), "HasbeenFoundbyUser", me != null && me.found.contains(g.code),
                "FavoritePoints", g.favorites, "ContainerType", map("ContainerTypeName", g.container), "CacheType", map("GeocacheTypeId", g.typeId),
                "GeocacheNote", "", "UserWaypoints", new ArrayList<>(), "MaxDetailCount", lite ? 10000 : MAX_DETAILS);
        if (lite) return m;
        m.put("ShortDescription", g.shortDesc);
        m.put("ShortDescriptionIsHtml", isHtml(g.shortDesc));
        m.put("LongDescription", g.longDesc);
        m.put("LongDescriptionIsHtml", isHtml(g.longDesc));
        m.put("EncodedHints", g.hint == null ? "" : g.hint);
        m.put("Images", new ArrayList<>());
        List<Object> list = new ArrayList<>();
        for (State.Attribute a : g.attributes) list.add(map("AttributeTypeID", a.id, "IsOn", a.on));
        m.put("Attributes", list);
        list = new ArrayList<>();
        for (State.Waypoint w : g.waypoints) {
            list.add(map("Code", w.code, "Type", "Waypoint|" + w.type, "Description", w.name, "Comment", w.note == null ? "" : w.note,
                    "Latitude", w.lat, "Longitude", w.lon));
        }
        m.put("AdditionalWaypoints", list);
        list = new ArrayList<>();
        for (State.Log l : newest(g, logCount)) {
            List<Object> images = new ArrayList<>();
            for (String url : l.images) images.add(map("Url", url, "Name", "", "Description", ""));
            list.add(map("ID", l.id, "VisitDate", date(l.date), "UTCCreateDate", date(l.date), "LogType", map("WptLogTypeName", l.type),
                    "Finder", map("Id", l.finderId, "UserName", l.finder, "AvatarUrl", avatar(st.user(l.finder))),
                    "LogText", l.text, "Images", images));
        }
        m.put("GeocacheLogs", list);
        return m;
    }

    /** The cache's logs, newest first, at most count of them. */
    static List<State.Log> newest(State.Cache g, int count) {
        List<State.Log> logs = new ArrayList<>(g.logs);
        logs.sort(Comparator.comparingLong((State.Log l) -> millis(l.date)).reversed());
        return logs.subList(0, Math.min(count, logs.size()));
    }

    static String avatar(State.User u) {
        return u == null || u.avatarUrl == null ? "" : u.avatarUrl;
    }

    static boolean isHtml(String text) {
        return text != null && text.matches("(?s).*<[a-zA-Z/].*");
    }

    /** A GPX or ISO time as milliseconds; one without a zone is UTC. */
    static long millis(String time) {
        if (time == null) return 0;
        try {
            return OffsetDateTime.parse(time).toInstant().toEpochMilli();
        } catch (Exception e) {
            try {
                return LocalDateTime.parse(time).toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (Exception e2) {
                return 0;
            }
        }
    }

    static String date(String time) {
        return "/Date(" + millis(time) + "-0000)/";
    }

    static double distance(State.Cache g, JsonObject point) {
        return distance(g.lat, g.lon, dbl(point, "Latitude"), dbl(point, "Longitude"));
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // the request's JSON, where absent members and JSON nulls count as not given

    static JsonObject obj(JsonObject q, String key) {
        JsonElement e = q.get(key);
        return e == null || !e.isJsonObject() ? null : e.getAsJsonObject();
    }

    static String str(JsonObject q, String key) {
        JsonElement e = q.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject q, String key, int otherwise) {
        JsonElement e = q.get(key);
        return e == null || e.isJsonNull() ? otherwise : e.getAsInt();
    }

    static double dbl(JsonObject q, String key) {
        return q.get(key).getAsDouble();
    }

    /** The upper-cased texts of an array member (numbers as their integer text). */
    static Set<String> strings(JsonObject q, String key) {
        Set<String> out = new HashSet<>();
        JsonElement e = q.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) {
                if (v.isJsonNull()) continue;
                out.add(v.getAsJsonPrimitive().isNumber() ? "" + v.getAsLong() : v.getAsString().toUpperCase());
            }
        }
        return out;
    }

    static boolean differs(JsonObject f, String key, boolean value) {
        JsonElement e = f.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean() != value;
    }

    static boolean outside(double value, JsonObject f, String min, String max) {
        return (f.has(min) && value < dbl(f, min)) || (f.has(max) && value > dbl(f, max));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}

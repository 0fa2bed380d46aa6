/*
 * Route group of the services' replacement: the account's own Live v6 jobs, answered from and
 * written to the State. Logs and field notes (a field note not promoted to a log becomes one of
 * the user's drafts), log images, trackable logs that move trackables, the user's trackables,
 * pocket queries (a zipped GPX of the query's caches, AccountGpx), bookmark lists and other
 * users' profiles. The website's pages of these jobs are in AccountPages.
 */
package stubserver;

import static stubserver.SearchRoutes.map;
import static stubserver.SearchRoutes.num;
import static stubserver.SearchRoutes.obj;
import static stubserver.SearchRoutes.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

public class AccountRoutes {

    interface Live {
        Map<String, Object> reply(State st, State.User me, JsonObject q) throws Exception;
    }

    public static void register(ServicesServer s) {
        live(s, "CreateFieldNoteAndPublish", (st, me, q) -> {
            State.Cache g = st.cache(str(q, "CacheCode"));
            int type = num(q, "WptLogTypeId", 0);
            if (g == null) return fail(13, "The Geocache was not found.");
            if (State.logTypeName(type) == null) return fail(10, "WptLogTypeId is not valid.");
            State.Log l = log(st, me, type, date(str(q, "UTCDateLogged")), str(q, "Note"));
            if (!q.get("PromoteToLog").getAsBoolean()) {
                State.Draft d = new State.Draft();
                d.guid = l.guid;
                d.owner = me.name;
                d.code = g.code;
                d.logType = l.type;
                d.date = l.date.substring(0, 19);
                d.text = l.text;
                st.drafts.add(d);
                return ok();
            }
            l.code = g.code;
            g.logs.add(l);
            if ((type == 2 || type == 10 || type == 11) && !me.found.contains(g.code)) me.found.add(g.code);
            if (q.get("FavoriteThisCache").getAsBoolean()) g.favorites++;
            return ok("Log", map("ID", l.id, "Guid", l.guid));
        });
        live(s, "UploadImageToGeocacheLog", (st, me, q) -> {
            State.Log l = null;
            for (State.Cache g : st.caches) for (State.Log x : g.logs) if (x.guid.equalsIgnoreCase(str(q, "LogGuid"))) l = x;
            if (l == null || l.finderId != me.id) return fail(24, "Log not owned by user");
            JsonObject image = obj(q, "ImageData");
            String data = image == null ? null : str(image, "base64ImageData");
            if (data == null || data.isEmpty()) return fail(21, "No image data was provided so no image can be uploaded.");
            l.images.add(image(Base64.getMimeDecoder().decode(data)));
            return ok();
        });
        live(s, "CreateTrackableLog", (st, me, q) -> {
            State.Trackable t = st.trackable(str(q, "TrackingNumber"));
            int type = num(q, "LogType", 0);
            String in = str(q, "CacheCode");
            boolean holds = t != null && me.name.equalsIgnoreCase(t.holder), toCache = type == 14 || type == 75;
            if (t == null || State.logTypeName(type) == null) return fail(28, "Failed to log trackable.");
            if (toCache && !holds) return fail(40, "This log requires the person to hold the trackable item first");
            if (toCache && st.cache(in) == null) return fail(45, "This log requires a container and wasn't supplied one");
            if ((type == 13 || type == 19) && holds) return fail(41, "The user is already holding the trackable item, they can't use this log");
            if (type == 13 && t.cacheCode == null) return fail(44, "This log requires that the trackable item be inside the container to retrieve it from there");
            if (type == 14 || type == 13 || type == 19) {
                t.holder = type == 14 ? null : me.name;
                t.cacheCode = type == 14 ? st.cache(in).code : null;
            }
            State.Log l = log(st, me, type, date(str(q, "UTCDateLogged")), str(q, "Note"));
            l.code = in;
            t.logs.add(l);
            return ok();
        });
        live(s, "GetUsersTrackables", (st, me, q) -> {
            List<Object> held = trackables(st, t -> me.name.equalsIgnoreCase(t.holder));
            int from = Math.min(held.size(), num(q, "StartIndex", 0));
            return ok("Trackables", new ArrayList<>(held.subList(from, Math.min(held.size(), from + num(q, "MaxPerPage", 30)))));
        });
        live(s, "GetTrackablesByTBCode", (st, me, q) -> ok("Trackables", trackables(st, t -> t.code.equalsIgnoreCase(str(q, "tbCode")))));
        live(s, "GetTrackablesByTrackingNumber", (st, me, q) ->
                ok("Trackables", trackables(st, t -> t.trackingNumber.equalsIgnoreCase(str(q, "trackingNumber")))));
        live(s, "GetPocketQueryList", (st, me, q) -> {
            List<Object> out = new ArrayList<>();
            for (State.PocketQuery p : st.pocketQueries) {
                if (!me.name.equalsIgnoreCase(p.owner)) continue;
                long generated = 0;
                for (String code : p.codes) {
                    State.Cache g = st.cache(code);
                    if (g == null) continue;
                    generated = Math.max(generated, SearchRoutes.millis(g.hidden));
                    for (State.Log l : g.logs) generated = Math.max(generated, SearchRoutes.millis(l.date));
                }
                // DateLastGenerated here is the newest hide or log date among the query's caches,
                // and FileSizeInBytes is the size of a zip built anew on every call, whereas the
                // real list reports when the query last ran.
                out.add(map("GUID", p.guid, "Name", p.name, "PQCount", p.codes.size(), "PQSearchType", 1,
                        "FileSizeInBytes", AccountGpx.zip(st, p, me).length, "DateLastGenerated", "/Date(" + generated + ")/"));
            }
            return ok("PocketQueryList", out);
        });
        // the zipped file as Base64 text at the end of the reply, which the app decodes as it reads
        s.route("GET", "api.groundspeak.com", SearchRoutes.API + "GetPocketQueryZippedFile", c -> {
            State.User me = s.state.userByToken(c.param("accessToken"));
            State.PocketQuery p = null;
            for (State.PocketQuery x : s.state.pocketQueries) {
                if (me != null && x.guid.equalsIgnoreCase(c.param("pocketQueryGuid")) && me.name.equalsIgnoreCase(x.owner)) p = x;
            }
            if (p == null) {
                c.json(200, fail(95, "Unable to find the Pocket Query for the given Guid and account."));
                return;
            }
            String status = Call.GSON.toJson(SearchRoutes.status(0, "OK"));
            c.send(200, "application/json; charset=utf-8", ("{\"Status\":" + status + ",\"ZippedFile\":\""
                    + Base64.getEncoder().encodeToString(AccountGpx.zip(s.state, p, me)) + "\"}").getBytes(StandardCharsets.UTF_8));
        });
        live(s, "GetBookmarkListsForUser", (st, me, q) -> {
            List<Object> out = new ArrayList<>();
            for (State.BookmarkList b : st.bookmarkLists) {
                if (!me.name.equalsIgnoreCase(b.owner)) continue;
                // ListID is the list's position plus one, and the archived, public, shared and
                // special flags are fixed at false for every list, whereas Geocaching.com bookmark
                // lists can be made public.
                out.add(map("ListID", st.bookmarkLists.indexOf(b) + 1, "ListGUID", b.guid, "ListName", b.name, "ListDescription", "",
                        "ListTypeID", 1, "NumberOfItems", b.codes.size(), "ListIsArchived", false, "ListIsPublic", false,
                        "ListIsShared", false, "ListIsSpecial", false));
            }
            return ok("BookmarkLists", out);
        });
        live(s, "GetBookmarkListByGuid", (st, me, q) -> {
            State.BookmarkList b = bookmarkList(st, me, str(q, "BookmarkListGuid"));
            if (b == null) return fail(72, "You do not have permissions to access this Bookmark List.");
            List<Object> out = new ArrayList<>();
            for (String code : b.codes) {
                State.Cache g = st.cache(code);
                out.add(map("CacheCode", code, "CacheTitle", g == null ? code : g.name, "CacheTypeID", g == null ? 0 : g.typeId));
            }
            return ok("BookmarkList", out);
        });
        // the app reads this reply's status fields at its top level
        live(s, "AddGeocachesToBookmarkList", (st, me, q) -> {
            State.BookmarkList b = bookmarkList(st, me, str(q, "BookmarkListGuid"));
            if (b == null) return SearchRoutes.status(67, "Failed to match inputted GUID to a valid Bookmark List for the calling user.");
            for (JsonElement code : q.getAsJsonArray("CacheCodes")) {
                if (st.cache(code.getAsString()) == null) return SearchRoutes.status(70, "Failed to add CacheCode:" + code.getAsString() + " to the indicated BookmarkList.");
                if (!b.codes.contains(st.cache(code.getAsString()).code)) b.codes.add(st.cache(code.getAsString()).code);
            }
            return SearchRoutes.status(0, "OK");
        });
        live(s, "GetAnotherUsersProfile", (st, me, q) -> {
            State.User u = null;
            for (State.User x : st.users) if (x.id == q.get("UserID").getAsLong()) u = x;
            if (u == null) return fail(139, "The user was not found or could not be loaded.");
            JsonObject o = obj(q, "ProfileOptions");
            Map<Object, Integer> finds = new TreeMap<>(), hides = new TreeMap<>(), tbFinds = new TreeMap<>(), tbOwned = new TreeMap<>();
            Map<String, Long> regions = new TreeMap<>();
            for (String code : u.found) {
                State.Cache g = st.cache(code);
                if (g == null) continue;
                finds.merge(g.typeId, 1, Integer::sum);
                long first = SearchRoutes.millis(g.hidden);
                for (State.Log l : g.logs) if (l.finderId == u.id && (l.typeId == 2 || l.typeId == 10 || l.typeId == 11)) first = SearchRoutes.millis(l.date);
                regions.merge(g.state + ", " + g.country, first, Math::min);
            }
            for (State.Cache g : st.caches) if (g.ownerId == u.id) hides.merge(g.typeId, 1, Integer::sum);
            for (State.Trackable t : st.trackables) {
                if (u.name.equalsIgnoreCase(t.owner)) tbOwned.merge(t.type, 1, Integer::sum);
                for (State.Log l : t.logs) {
                    if (l.finderId == u.id && (l.typeId == 13 || l.typeId == 19 || l.typeId == 48)) {
                        tbFinds.merge(t.type, 1, Integer::sum);
                        break;
                    }
                }
            }
            int hidden = sum(hides);
            Map<String, Object> p = map("User", map("Id", u.id, "UserName", u.name, "PublicGuid", u.publicGuid,
                    "AvatarUrl", avatar(s, u), "FindCount", u.found.size(), "HideCount", hidden,
                    "MemberType", map("MemberTypeId", u.memberTypeId, "MemberTypeName", u.memberTypeId >= 2 ? "Premium" : "Basic")));
            if (flag(o, "GeocacheData")) {
                p.put("Geocaches", map("GeocacheFindCount", u.found.size(), "GeocacheFindTypes", counts(finds, "GeocacheTypeId"),
                        "GeocacheHideCount", hidden, "GeocacheHideTypes", counts(hides, "GeocacheTypeId")));
            }
            if (flag(o, "TrackableData")) {
                p.put("Trackables", map("TrackableFindCount", sum(tbFinds), "TrackableFindTypes", counts(tbFinds, "TBTypeName"),
                        "TrackableOwnedCount", sum(tbOwned), "TrackableOwnedTypes", counts(tbOwned, "TBTypeName")));
            }
            if (flag(o, "SouvenirData")) {
                // a souvenir for each region the user found a cache in, from the first find there
                List<Object> souvenirs = new ArrayList<>();
                // The only souvenirs given are one per state-and-country region, keyed by a
                // name-based UUID with null image paths, whereas Geocaching.com souvenirs come
                // with artwork.
                regions.forEach((region, first) -> souvenirs.add(map("SouvenirGuid",
                        UUID.nameUUIDFromBytes(region.getBytes(StandardCharsets.UTF_8)).toString(), "Title", region,
                        "Information", "Found a geocache in " + region + ".", "DateDiscovered", "/Date(" + first + ")/",
                        "ImagePath", null, "ThumbPath", null, "ArtistName", "", "AboutTheArtist", "")));
                p.put("Souvenirs", souvenirs);
            }
            return ok("Profile", p);
        });
        AccountPages.register(s);
    }

    /** A Live v6 method: the user of the request's access token (in the body or the query) and the reply to it. */
    static void live(ServicesServer s, String method, Live handler) {
        s.route("*", "api.groundspeak.com", SearchRoutes.API + method, c -> {
            JsonObject q = c.body.length > 0 ? c.json().getAsJsonObject() : new JsonObject();
            c.params.forEach(q::addProperty);
            State.User me = s.state.userByToken(q.has("AccessToken") ? str(q, "AccessToken") : str(q, "accessToken"));
            c.json(200, me == null ? fail(141, "The AccessToken provided is not valid") : handler.reply(s.state, me, q));
        });
    }

    /** The user's avatar, or the picture the replacement draws for a user without one (AccountPages). */
    static String avatar(ServicesServer s, State.User u) {
        return u.avatarUrl != null ? u.avatarUrl : s.url() + "/img.geocaching.com/user/avatar/" + u.publicGuid + ".png";
    }

    static Map<String, Object> fail(int code, String message) {
        return map("Status", SearchRoutes.status(code, message));
    }

    static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = fail(0, "OK");
        m.putAll(map(keysAndValues));
        return m;
    }

    /** A new log by the user, dated at the given time (UTC ISO). */
    static State.Log log(State st, State.User me, int type, String date, String text) {
        State.Log l = new State.Log();
        l.id = st.newId();
        l.guid = st.newGuid();
        l.typeId = type;
        l.type = State.logTypeName(type);
        l.date = date;
        l.finder = me.name;
        l.finderId = me.id;
        l.text = text == null ? "" : text;
        return l;
    }

    /** A Live v6 date, /Date(ms)/ with an optional zone, as UTC ISO time. */
    static String date(String live) {
        return date(Long.parseLong(live.replaceAll("\\D*(-?\\d+).*", "$1")));
    }

    static String date(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** An uploaded image, kept with its log as a data URL. */
    static String image(byte[] data) {
        // Typed image/jpeg whatever the bytes hold, whereas Geocaching.com hosts uploaded log
        // images and refers to them by image URLs.
        return "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(data);
    }

    static List<Object> trackables(State st, Predicate<State.Trackable> which) {
        List<Object> out = new ArrayList<>();
        for (State.Trackable t : st.trackables) {
            if (!which.test(t)) continue;
            // Every trackable gets the same fixed IconUrl, whereas Geocaching.com shows each
            // trackable type with its own icon.
            out.add(map("Id", t.id, "Code", t.code, "Name", t.name, "TrackingCode", t.trackingNumber, "TBTypeNameSingular", t.type,
                    "IconUrl", "http://www.geocaching.com/images/wpttypes/21.gif", "CurrentGoal", t.goal, "Description", t.description,
                    "OriginalOwner", map("UserName", t.owner), "CurrentOwner", map("UserName", t.holder == null ? "" : t.holder),
                    "CurrentGeocacheCode", t.cacheCode == null ? "" : t.cacheCode));
        }
        return out;
    }

    static State.BookmarkList bookmarkList(State st, State.User me, String guid) {
        for (State.BookmarkList b : st.bookmarkLists) if (b.guid.equalsIgnoreCase(guid) && me.name.equalsIgnoreCase(b.owner)) return b;
        return null;
    }

    static boolean flag(JsonObject options, String name) {
        return options != null && options.has(name) && options.get(name).getAsBoolean();
    }

    static List<Object> counts(Map<Object, Integer> byType, String key) {
        List<Object> out = new ArrayList<>();
        byType.forEach((type, n) -> out.add(map(key, type, "UserCount", n, "IconUrl", null)));
        return out;
    }

    static int sum(Map<Object, Integer> counts) {
        int n = 0;
        for (int c : counts.values()) n += c;
        return n;
    }
}

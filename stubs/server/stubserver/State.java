/*
 * The in-memory state of the services' replacement: users and their tokens, caches with logs,
 * waypoints and attributes, trackables, bookmark lists, pocket queries and drafts. Seeded from
 * seed.gpx (the caches, in the Groundspeak GPX format the app imports) and seed.json (the rest);
 * the routes read and change it.
 */
package stubserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public class State {

    public static class User {
        public long id;
        public String name, password, publicGuid, avatarUrl;
        /** 1 basic, 3 premium: nothing but a test's own call makes a user premium. */
        public int memberTypeId = 1;
        /** The account's date format (the website's preferences page). */
        public String dateFormat = "MM/dd/yyyy";
        public List<String> found = new ArrayList<>();
        /** Messages sent to the user through the website, each "sender: text". */
        public List<String> inbox = new ArrayList<>();
    }

    public static class Log {
        public long id;
        public String guid, code, type, date, finder, text;
        public int typeId;
        public long finderId;
        public List<String> images = new ArrayList<>();
    }

    public static class Waypoint {
        public String code, prefix, name, type, note;
        public double lat, lon;
    }

    public static class Attribute {
        public int id;
        public boolean on;
        public String name;
    }

    public static class Cache {
        public long id;
        public String code, name, type, container, owner, placedBy, hidden, country, state;
        public String shortDesc, longDesc, hint;
        public int typeId, sizeId, favorites;
        public long ownerId;
        public double lat, lon, difficulty, terrain;
        public boolean available = true, archived, premium;
        public List<Log> logs = new ArrayList<>();
        public List<Waypoint> waypoints = new ArrayList<>();
        public List<Attribute> attributes = new ArrayList<>();
    }

    public static class Trackable {
        public long id;
        public String code, name, trackingNumber, type, owner, holder, cacheCode, goal, description;
        public List<Log> logs = new ArrayList<>();
    }

    public static class BookmarkList {
        public String guid, name, owner;
        public List<String> codes = new ArrayList<>();
    }

    public static class PocketQuery {
        public String guid, name, owner;
        public List<String> codes = new ArrayList<>();
    }

    public static class Draft {
        public String guid, owner, code, logType, date, text;
    }

    /** A lab adventure; a stage's foundBy names the users who gave its answer. */
    public static class Lab {
        public String id, title, description, owner, smartLink;
        public double lat, lon;
        public List<Stage> stages = new ArrayList<>();
    }

    public static class Stage {
        public String id, title, question, answer;
        public double lat, lon;
        public List<String> foundBy = new ArrayList<>();
    }

    public List<User> users = new ArrayList<>();
    public List<Cache> caches = new ArrayList<>();
    public List<Trackable> trackables = new ArrayList<>();
    public List<BookmarkList> bookmarkLists = new ArrayList<>();
    public List<PocketQuery> pocketQueries = new ArrayList<>();
    public List<Draft> drafts = new ArrayList<>();
    public List<Lab> labs = new ArrayList<>();
    /** Project-GC's virtual GPS lists (guid: the list's number) and the geo tours (guid: the tour's code). */
    public List<BookmarkList> vgpsLists = new ArrayList<>(), geoTours = new ArrayList<>();
    /** Access tokens given out, and the user name each stands for. */
    public Map<String, String> tokens = new LinkedHashMap<>();
    /** The sign-in's request tokens: callback, then verifier and user name once authorized. */
    public Map<String, String[]> requestTokens = new LinkedHashMap<>();
    private long nextId = 100000;

    static State seeded() {
        State s;
        try (InputStream in = State.class.getResourceAsStream("seed.json")) {
            s = Call.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), State.class);
            s.caches = readGpx(State.class.getResourceAsStream("seed.gpx"));
        } catch (Exception e) {
            throw new IllegalStateException("seed", e);
        }
        return s;
    }

    public synchronized long newId() {
        return nextId++;
    }

    public String newGuid() {
        return UUID.randomUUID().toString();
    }

    /** A new access token for the user. */
    public String issueToken(String userName) {
        String token = newGuid().replace("-", "");
        tokens.put(token, userName);
        return token;
    }

    /** The user a token stands for, or null for an unknown token. */
    public User userByToken(String token) {
        return token == null ? null : user(tokens.get(token));
    }

    public User user(String name) {
        for (User u : users) if (u.name.equalsIgnoreCase(String.valueOf(name))) return u;
        return null;
    }

    public Cache cache(String code) {
        for (Cache c : caches) if (c.code.equalsIgnoreCase(String.valueOf(code))) return c;
        return null;
    }

    public Trackable trackable(String codeOrTrackingNumber) {
        for (Trackable t : trackables) {
            if (t.code.equalsIgnoreCase(codeOrTrackingNumber) || codeOrTrackingNumber.equalsIgnoreCase(t.trackingNumber)) return t;
        }
        return null;
    }

    // Live v6's ids of the GPX names
    private static final String[] TYPES = {"2:Traditional Cache", "3:Multi-cache", "4:Virtual Cache",
            "5:Letterbox Hybrid", "6:Event Cache", "8:Unknown Cache", "11:Webcam Cache", "13:Cache In Trash Out Event",
            "137:Earthcache", "453:Mega-Event Cache", "1858:Wherigo Cache", "7005:Giga-Event Cache"};
    private static final String[] SIZES = {"1:Not chosen", "2:Micro", "3:Regular", "4:Large", "5:Virtual", "6:Other", "8:Small"};
    private static final String[] LOGS = {"2:Found it", "3:Didn't find it", "4:Write note", "7:Needs Archived",
            "45:Needs Maintenance", "46:Owner Maintenance", "9:Will Attend", "10:Attended", "11:Webcam Photo Taken",
            "13:Retrieve It from a Cache", "14:Place it in a cache", "19:Grab It (Not from a Cache)", "48:Discovered It", "75:Visited"};

    public static int id(String[] table, String name) {
        for (String e : table) {
            int colon = e.indexOf(':');
            if (e.substring(colon + 1).equalsIgnoreCase(name)) return Integer.parseInt(e.substring(0, colon));
        }
        return 0;
    }

    public static String name(String[] table, int id) {
        for (String e : table) if (e.startsWith(id + ":")) return e.substring(e.indexOf(':') + 1);
        return null;
    }

    public static int typeId(String name) { return id(TYPES, name); }
    public static int sizeId(String name) { return id(SIZES, name); }
    public static int logTypeId(String name) { return id(LOGS, name); }
    public static String typeName(int id) { return name(TYPES, id); }
    public static String sizeName(int id) { return name(SIZES, id); }
    public static String logTypeName(int id) { return name(LOGS, id); }

    private static List<Cache> readGpx(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        Document doc = f.newDocumentBuilder().parse(in);
        in.close();
        List<Cache> out = new ArrayList<>();
        NodeList wpts = doc.getElementsByTagName("wpt");
        Map<String, Cache> byId = new LinkedHashMap<>();
        for (int i = 0; i < wpts.getLength(); i++) {
            Element w = (Element) wpts.item(i);
            Element gc = first(w, "groundspeak:cache");
            String code = text(w, "name");
            if (gc == null) {
                // an additional waypoint belongs to the cache whose code ends as its code does
                Waypoint p = new Waypoint();
                p.code = code;
                p.prefix = code.substring(0, 2);
                p.name = text(w, "desc");
                p.note = text(w, "cmt");
                p.type = text(w, "sym");
                p.lat = Double.parseDouble(w.getAttribute("lat"));
                p.lon = Double.parseDouble(w.getAttribute("lon"));
                Cache owner = byId.get(code.substring(2));
                if (owner != null) owner.waypoints.add(p);
                continue;
            }
            Cache c = new Cache();
            c.code = code;
            c.id = Long.parseLong(gc.getAttribute("id"));
            c.available = Boolean.parseBoolean(gc.getAttribute("available"));
            c.archived = Boolean.parseBoolean(gc.getAttribute("archived"));
            c.lat = Double.parseDouble(w.getAttribute("lat"));
            c.lon = Double.parseDouble(w.getAttribute("lon"));
            c.hidden = text(w, "time");
            c.name = text(gc, "groundspeak:name");
            c.placedBy = text(gc, "groundspeak:placed_by");
            c.owner = text(gc, "groundspeak:owner");
            c.ownerId = Long.parseLong(first(gc, "groundspeak:owner").getAttribute("id"));
            c.type = text(gc, "groundspeak:type");
            c.typeId = typeId(c.type);
            c.container = text(gc, "groundspeak:container");
            c.sizeId = sizeId(c.container);
            c.difficulty = Double.parseDouble(text(gc, "groundspeak:difficulty"));
            c.terrain = Double.parseDouble(text(gc, "groundspeak:terrain"));
            c.country = text(gc, "groundspeak:country");
            c.state = text(gc, "groundspeak:state");
            c.shortDesc = text(gc, "groundspeak:short_description");
            c.longDesc = text(gc, "groundspeak:long_description");
            c.hint = text(gc, "groundspeak:encoded_hints");
            NodeList attrs = gc.getElementsByTagName("groundspeak:attribute");
            for (int a = 0; a < attrs.getLength(); a++) {
                Element e = (Element) attrs.item(a);
                Attribute at = new Attribute();
                at.id = Integer.parseInt(e.getAttribute("id"));
                at.on = "1".equals(e.getAttribute("inc"));
                at.name = e.getTextContent().trim();
                c.attributes.add(at);
            }
            NodeList logs = gc.getElementsByTagName("groundspeak:log");
            for (int l = 0; l < logs.getLength(); l++) {
                Element e = (Element) logs.item(l);
                Log log = new Log();
                log.id = Long.parseLong(e.getAttribute("id"));
                log.guid = UUID.nameUUIDFromBytes(("log" + log.id).getBytes(StandardCharsets.UTF_8)).toString();
                log.date = text(e, "groundspeak:date");
                log.type = text(e, "groundspeak:type");
                log.typeId = logTypeId(log.type);
                log.finder = text(e, "groundspeak:finder");
                log.finderId = Long.parseLong(first(e, "groundspeak:finder").getAttribute("id"));
                log.text = text(e, "groundspeak:text");
                c.logs.add(log);
            }
            out.add(c);
            byId.put(code.substring(2), c);
        }
        return out;
    }

    private static Element first(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) return (Element) n;
        }
        NodeList all = parent.getElementsByTagName(tag);
        return all.getLength() == 0 ? null : (Element) all.item(0);
    }

    private static String text(Element parent, String tag) {
        Element e = first(parent, tag);
        return e == null ? null : e.getTextContent().trim();
    }
}

/*
 * The website's pages of the searches (part of SearchRoutes): a cache's page (coord.info), the
 * pocket-query list and form, the nearest-caches pages of a pocket query, the map page's session
 * tokens and the live map's tiles with their info, all from the stored caches. The pages carry
 * the ids and markers the app's parsers look for; the signed-in user is the one of the session
 * cookie the sign-in pages set.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class SearchPages {

    static final String WWW = "www.geocaching.com";
    /** Caches a page of nearest caches lists. */
    static final int PAGE = 20;
    /** The website's icon names of the attributes the stored caches have. */
    private static final String[] ICONS = {"1:dogs", "2:fee", "3:rappelling", "4:boat", "5:scuba", "6:kids"};
    /** The map page's session tokens given out, and the user name each stands for. */
    private static final Map<String, String> mapUsers = new HashMap<>();

    static void register(ServicesServer s) {
        s.route("GET", "coord.info", "/(GC[0-9A-Z]+)", c -> {
            State.Cache g = s.state.cache(c.group(1));
            if (g == null) {
                c.text(404, "no cache " + c.group(1));
                return;
            }
            // The cache page is served straight from coord.info, whereas coord.info itself only
            // redirects to the cache's page on the website.
            c.html(cachePage(g));
        });
        s.route("GET", WWW, "/pocket/default\\.aspx", c -> {
            State.User me = SignInRoutes.webUser(s.state, c);
            StringBuilder b = new StringBuilder("<html><body><table id=\"pqRepeater\">");
            for (State.PocketQuery pq : s.state.pocketQueries) {
                if (me != null && pq.owner.equalsIgnoreCase(me.name)) {
                    b.append("<tr><td><a href=\"/pocket/gcquery.aspx?guid=").append(pq.guid).append("\" title=\"")
                            .append(esc(pq.name)).append("\">").append(esc(pq.name)).append("</a></td></tr>");
                }
            }
            c.html(b.append("</table></body></html>").toString());
        });
        s.route("*", WWW, "/pocket/gcquery\\.aspx", c -> {
            State.User me = SignInRoutes.webUser(s.state, c);
            if (me == null) {
                c.redirect(WWW, "/account/signin");
            } else if (c.method.equals("POST")) {
                c.html(savePocketQuery(s.state, c, me));
            } else {
                c.html("<html><body><form method=\"post\" id=\"aspnetForm\">" + hidden("__EVENTTARGET", "")
                        + hidden("__VIEWSTATE", c.param("guid") == null ? "new" : c.param("guid")) + "</form></body></html>");
            }
        });
        s.route("*", WWW, "/seek/nearest\\.aspx", c -> {
            State.User me = SignInRoutes.webUser(s.state, c);
            State.PocketQuery pq = null;
            for (State.PocketQuery p : s.state.pocketQueries) {
                if (me != null && p.guid.equalsIgnoreCase(c.param("pq")) && p.owner.equalsIgnoreCase(me.name)) pq = p;
            }
            List<String> codes = pq == null ? new ArrayList<>() : pq.codes;
            // the pager posts the form back with the page shown in the view state
            int page = "ctl00$ContentBody$pgrTop$ctl08".equals(c.param("__EVENTTARGET")) ? Integer.parseInt(c.param("__VIEWSTATE")) + 1 : 0;
            StringBuilder b = new StringBuilder("<html><body><form method=\"post\" id=\"aspnetForm\">")
                    .append(hidden("__EVENTTARGET", "")).append(hidden("__VIEWSTATE", "" + page)).append("<table class=\"SearchResultsTable\">");
            for (int i = page * PAGE; i < Math.min(codes.size(), (page + 1) * PAGE); i++) {
                State.Cache g = s.state.cache(codes.get(i));
                if (g != null) {
                    b.append("<tr><td>").append(esc(g.name)).append("<br />by ").append(esc(g.placedBy)).append(" | ").append(g.code)
                            .append(" | ").append(esc(g.state)).append("</td></tr>");
                }
            }
            b.append("</table>");
            if ((page + 1) * PAGE < codes.size()) b.append("<a href=\"javascript:__doPostBack('ctl00$ContentBody$pgrTop$ctl08','')\">Next</a>");
            c.html(b.append("</form></body></html>").toString());
        });
        s.route("GET", WWW, "/map/default\\.aspx", c -> {
            State.User me = SignInRoutes.webUser(s.state, c);
            String script = "";
            if (me != null) {
                String token = s.state.newGuid().replace("-", "");
                mapUsers.put(token, me.name);
                script = "<script>var server = new UserSession('" + s.state.newGuid().replace("-", "") + "', { sessionToken:'" + token + "' });</script>";
            }
            c.html("<html><head>" + script + "</head><body></body></html>");
        });
        for (int i = 1; i <= 4; i++) s.route("GET", "tiles0" + i + ".geocaching.com", "/map\\.(png|info)", c -> tile(s.state, c));
    }

    static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" id=\"" + name + "\" value=\"" + esc(value) + "\" />";
    }

    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String rot13(String text) {
        StringBuilder b = new StringBuilder();
        for (char ch : text.toCharArray()) {
            char base = Character.isUpperCase(ch) ? 'A' : 'a';
            b.append(Character.isLetter(ch) && ch < 128 ? (char) (base + (ch - base + 13) % 26) : ch);
        }
        return b.toString();
    }

    /** A cache's page: descriptions, attribute icons, the hint as the page shows it (rot13) and the first logs as JSON. */
    static String cachePage(State.Cache g) {
        StringBuilder b = new StringBuilder("<html><body><span id=\"ctl00_ContentBody_ShortDescription\">").append(html(g.shortDesc)).append("</span>")
                .append("<span id=\"ctl00_ContentBody_LongDescription\">").append(html(g.longDesc)).append("</span>")
                .append("<div id=\"ctl00_ContentBody_detailWidget\">");
        for (State.Attribute a : g.attributes) {
            String icon = State.name(ICONS, a.id);
            if (icon != null) b.append("<img src=\"/images/attributes/").append(icon).append(a.on ? "-yes" : "-no").append(".png\" />");
        }
        b.append("<img src=\"/images/attributes/attribute-blank.gif\" /></div>")
                .append("<div id=\"div_hint\">").append(esc(rot13(g.hint == null ? "" : g.hint))).append("</div>");
        List<Object> logs = new ArrayList<>();
        for (State.Log l : SearchRoutes.newest(g, 10)) {
            logs.add(SearchRoutes.map("LogID", l.id, "LogType", l.type, "UserName", l.finder, "AccountID", l.finderId,
                    "Visited", new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date(SearchRoutes.millis(l.date))),
                    "LogText", "<p>" + esc(l.text) + "</p>", "IsEncoded", false));
        }
        return b.append("<script type=\"text/javascript\">\n//<![CDATA[\nvar initialLogs = ").append(Call.GSON.toJson(SearchRoutes.map("data", logs)))
                .append(";\nvar gaToken = '").append(g.id).append("';\n//]]>\n</script></body></html>").toString();
    }

    static String html(String text) {
        return SearchRoutes.isHtml(text) ? text : esc(text).replace("\n", "<br />");
    }

    /** Saves the form's pocket query, its caches chosen now, and answers with the link to its results. */
    private static String savePocketQuery(State st, Call c, State.User me) {
        String p = "ctl00$ContentBody$";
        State.PocketQuery pq = null;
        for (State.PocketQuery q : st.pocketQueries) if (q.guid.equalsIgnoreCase(c.param("guid"))) pq = q;
        if (pq == null) {
            pq = new State.PocketQuery();
            pq.guid = st.newGuid();
            pq.owner = me.name;
            st.pocketQueries.add(pq);
        }
        pq.name = c.param(p + "tbName");
        double lat = Double.parseDouble(c.param(p + "LatLong:_selectNorthSouth")) * (Double.parseDouble(c.param(p + "LatLong$_inputLatDegs"))
                + Double.parseDouble(c.param(p + "LatLong$_inputLatMins")) / 60);
        double lon = Double.parseDouble(c.param(p + "LatLong:_selectEastWest")) * (Double.parseDouble(c.param(p + "LatLong$_inputLongDegs"))
                + Double.parseDouble(c.param(p + "LatLong$_inputLongMins")) / 60);
        double metres = Double.parseDouble(c.param(p + "tbRadius")) * 1609.344;
        List<String> types = new ArrayList<>();
        for (Map.Entry<String, String> e : c.params.entrySet()) if (e.getKey().startsWith(p + "cbTaxonomy$")) types.add(e.getValue());
        List<State.Cache> hits = new ArrayList<>();
        for (State.Cache g : st.caches) {
            if (g.archived || SearchRoutes.distance(g.lat, g.lon, lat, lon) > metres) continue;
            // the options: 2 caches I haven't found, 6 caches I don't own
            if ("2".equals(c.param(p + "cbOptions$0")) && me.found.contains(g.code)) continue;
            if ("6".equals(c.param(p + "cbOptions$2")) && g.owner.equalsIgnoreCase(me.name)) continue;
            // Only the "not found" and "not owned" options, the type choice, the radius, the
            // centre and the result count shape the query; any other filter the form posts, such
            // as difficulty, terrain or container size, is ignored, unlike the website.
            if ("rbTypeSelect".equals(c.param(p + "Type")) && !types.contains("" + g.typeId)) continue;
            hits.add(g);
        }
        hits.sort(java.util.Comparator.comparingDouble(g -> SearchRoutes.distance(g.lat, g.lon, lat, lon)));
        pq.codes = new ArrayList<>();
        for (int i = 0; i < Math.min(hits.size(), Integer.parseInt(c.param(p + "tbResults"))); i++) pq.codes.add(hits.get(i).code);
        return "<html><body><p>Your pocket query has been saved.</p><a href=\"https://www.geocaching.com/seek/nearest.aspx?pq="
                + pq.guid + "\">Preview the search</a></body></html>";
    }

    /**
     * A live map tile at x, y, z: its image (a dot per cache; one pixel for a tile without caches)
     * or its info, the caches of each 4-pixel cell a cache's 16-pixel icon covers. hf=1 leaves out
     * the user's own caches, hh=1 the ones found (as the app's live map sends them).
     */
    private static void tile(State st, Call c) throws Exception {
        String user = mapUsers.get(c.param("st"));
        if (user == null) {
            c.text(403, "no map session");
            return;
        }
        State.User me = st.user(user);
        int x = Integer.parseInt(c.param("x")), y = Integer.parseInt(c.param("y")), z = Integer.parseInt(c.param("z"));
        double size = 256 * Math.pow(2, z);
        Map<String, List<Object>> cells = new LinkedHashMap<>();
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.setColor(new Color(0, 128, 0));
        for (State.Cache g : st.caches) {
            if (g.archived || ("1".equals(c.param("hf")) && g.owner.equalsIgnoreCase(user))
                    || ("1".equals(c.param("hh")) && me.found.contains(g.code))) continue;
            double sin = Math.sin(Math.toRadians(g.lat));
            int px = (int) Math.floor((g.lon + 180) / 360 * size) - 256 * x;
            int py = (int) Math.floor((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size) - 256 * y;
            if (px < 0 || px > 255 || py < 0 || py > 255) continue;
            g2.fillOval(px - 4, py - 4, 8, 8);
            for (int cx = Math.max(0, (px - 6) >> 2); cx <= Math.min(63, ((px - 6) >> 2) + 3); cx++) {
                for (int cy = Math.max(0, (py - 6) >> 2); cy <= Math.min(63, ((py - 6) >> 2) + 3); cy++) {
                    cells.computeIfAbsent("(" + cx + ", " + cy + ")", k -> new ArrayList<>()).add(SearchRoutes.map("i", g.code));
                }
            }
        }
        g2.dispose();
        if (c.path.endsWith(".info")) {
            c.json(200, SearchRoutes.map("data", cells));
        } else {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(cells.isEmpty() ? new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB) : image, "png", png);
            c.send(200, "image/png", png.toByteArray());
        }
    }
}

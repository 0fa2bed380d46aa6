/*
 * A pocket query's file as the services' replacement builds it from the State: a zip of the
 * query's caches as Groundspeak GPX (in seed.gpx's format; a cache the user found has the
 * "Geocache Found" symbol) and of their additional waypoints in a "-wpts.gpx" beside it.
 */
package stubserver;

import static stubserver.SearchPages.esc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AccountGpx {

    static byte[] zip(State st, State.PocketQuery p, State.User me) throws IOException {
        StringBuilder caches = new StringBuilder(), waypoints = new StringBuilder();
        for (String code : p.codes) {
            State.Cache g = st.cache(code);
            if (g == null) continue;
            // Each wpt built here has no url or urlname element and no groundspeak:travelbugs
            // list, all of which a Groundspeak pocket query GPX carries for every cache.
            caches.append("<wpt lat=\"").append(g.lat).append("\" lon=\"").append(g.lon).append("\"><time>").append(g.hidden)
                    .append("</time><name>").append(g.code).append("</name><desc>").append(esc(g.name + " by " + g.placedBy))
                    .append("</desc><sym>Geocache").append(me.found.contains(g.code) ? " Found" : "").append("</sym><type>Geocache|")
                    .append(esc(g.type)).append("</type><groundspeak:cache id=\"").append(g.id).append("\" available=\"").append(g.available)
                    .append("\" archived=\"").append(g.archived).append("\">").append(tag("name", g.name)).append(tag("placed_by", g.placedBy))
                    .append("<groundspeak:owner id=\"").append(g.ownerId).append("\">").append(esc(g.owner)).append("</groundspeak:owner>")
                    .append(tag("type", g.type)).append(tag("container", g.container)).append("<groundspeak:attributes>");
            for (State.Attribute a : g.attributes) {
                caches.append("<groundspeak:attribute id=\"").append(a.id).append("\" inc=\"").append(a.on ? 1 : 0).append("\">")
                        .append(esc(a.name)).append("</groundspeak:attribute>");
            }
            caches.append("</groundspeak:attributes>").append(tag("difficulty", "" + g.difficulty)).append(tag("terrain", "" + g.terrain))
                    .append(tag("country", g.country)).append(tag("state", g.state))
                    .append("<groundspeak:short_description html=\"").append(SearchRoutes.isHtml(g.shortDesc)).append("\">").append(esc(g.shortDesc))
                    .append("</groundspeak:short_description><groundspeak:long_description html=\"").append(SearchRoutes.isHtml(g.longDesc))
                    .append("\">").append(esc(g.longDesc)).append("</groundspeak:long_description>").append(tag("encoded_hints", g.hint))
                    .append("<groundspeak:logs>");
            for (State.Log l : g.logs) {
                caches.append("<groundspeak:log id=\"").append(l.id).append("\">").append(tag("date", l.date)).append(tag("type", l.type))
                        .append("<groundspeak:finder id=\"").append(l.finderId).append("\">").append(esc(l.finder))
                        .append("</groundspeak:finder><groundspeak:text encoded=\"False\">").append(esc(l.text))
                        .append("</groundspeak:text></groundspeak:log>");
            }
            caches.append("</groundspeak:logs></groundspeak:cache></wpt>\n");
            for (State.Waypoint w : g.waypoints) {
                waypoints.append("<wpt lat=\"").append(w.lat).append("\" lon=\"").append(w.lon).append("\"><name>").append(w.code)
                        .append("</name><cmt>").append(esc(w.note)).append("</cmt><desc>").append(esc(w.name)).append("</desc><sym>")
                        .append(esc(w.type)).append("</sym><type>Waypoint|").append(esc(w.type)).append("</type></wpt>\n");
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            entry(zip, p.guid + ".gpx", p.name, caches);
            entry(zip, p.guid + "-wpts.gpx", p.name + " waypoints", waypoints);
        }
        return out.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String file, String name, CharSequence wpts) throws IOException {
        zip.putNextEntry(new ZipEntry(file));
        zip.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<gpx xmlns=\"http://www.topografix.com/GPX/1/0\" "
                + "xmlns:groundspeak=\"http://www.groundspeak.com/cache/1/0/1\" version=\"1.0\" creator=\"stubserver\"><name>" + esc(name)
                + "</name>\n" + wpts + "</gpx>\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String tag(String name, String text) {
        return "<groundspeak:" + name + ">" + esc(text) + "</groundspeak:" + name + ">";
    }
}

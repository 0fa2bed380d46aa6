/*
 * The website's pages of the account's jobs in the services' replacement: a benchmark's log
 * form (dates in the user's date format) and its log's image upload, the user's log drafts
 * (api/proxy/web/v1/LogDrafts, with the web API token SignInRoutes gives), and the form that
 * sends another user a message; the website's user is SignInRoutes.webUser. Users without an
 * avatar of their own get one drawn here.
 */
package stubserver;

import static stubserver.SearchRoutes.map;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AccountPages {

    private static final String WEB = "www.geocaching.com", FIELD = "ctl00$ContentBody$";

    static void register(ServicesServer s) {
        s.route("*", WEB, "/mark/log\\.aspx", c -> {
            State.Cache g = s.state.cache(c.param("WP"));
            State.User me = SignInRoutes.webUser(s.state, c);
            if (g == null || me == null) {
                c.html("<p>No Benchmark was found with that Point ID (PID).</p>");
            } else if (c.param(FIELD + "LogBookPanel1$btnSubmitLog") == null) {
                c.html(form(g.code, "LogBookPanel1$btnSubmitLog", "Submit Log Entry"));
            } else {
                long visited = new SimpleDateFormat(me.dateFormat, Locale.US).parse(c.param(FIELD + "LogBookPanel1$uxDateVisited")).getTime();
                State.Log l = AccountRoutes.log(s.state, me, Integer.parseInt(c.param(FIELD + "LogBookPanel1$ddLogType")),
                        AccountRoutes.date(visited), c.param(FIELD + "LogBookPanel1$uxLogInfo"));
                l.code = g.code;
                g.logs.add(l);
                c.html("<p>Your log has been posted.</p><a href=\"https://www.geocaching.com/mark/upload.aspx?LID=" + l.id + "\">Upload an image</a>");
            }
        });
        s.route("*", WEB, "/mark/upload\\.aspx", c -> {
            State.Log l = null;
            for (State.Cache g : s.state.caches) for (State.Log x : g.logs) if (("" + x.id).equals(c.param("LID"))) l = x;
            State.User me = SignInRoutes.webUser(s.state, c);
            if (l == null || me == null || l.finderId != me.id) {
                c.html("<p>This log could not be found.</p>");
            } else if (c.method.equals("GET")) {
                c.html(form(c.param("LID"), "ImageUploadControl1$uxUpload", "Upload"));
            } else {
                byte[] image = multipart(c).get(FIELD + "ImageUploadControl1$uxFileUpload");
                if (image == null || image.length == 0) {
                    c.html("<p>No image was uploaded.</p>");
                    return;
                }
                l.images.add(AccountRoutes.image(image));
                c.html("<h2>Upload Complete</h2>");
            }
        });
        s.route("GET", WEB, "/api/proxy/web/v1/LogDrafts", c -> {
            String auth = c.header("Authorization");
            State.User me = auth == null ? null : s.state.userByToken(auth.replaceFirst("^Bearer ", ""));
            if (me == null) {
                c.text(401, "Unauthorized");
                return;
            }
            List<State.Draft> drafts = new ArrayList<>();
            for (State.Draft d : s.state.drafts) if (me.name.equalsIgnoreCase(d.owner)) drafts.add(d);
            drafts.sort(Comparator.comparing((State.Draft d) -> d.date));
            if (!"true".equals(c.param("sortAsc"))) Collections.reverse(drafts);
            List<Object> page = new ArrayList<>();
            int skip = c.param("skip") == null ? 0 : Integer.parseInt(c.param("skip"));
            for (int i = skip; i < Math.min(drafts.size(), skip + Integer.parseInt(c.param("take"))); i++) {
                State.Draft d = drafts.get(i);
                State.Cache g = s.state.cache(d.code);
                page.add(map("guid", d.guid, "logTypeId", State.logTypeId(d.logType), "dateLoggedGeocacheTime", d.date,
                        "notePreview", d.text.length() > 100 ? d.text.substring(0, 100) : d.text,
                        "geocache", map("referenceCode", d.code, "name", g == null ? d.code : g.name)));
            }
            c.json(200, map("total", drafts.size(), "data", page));
        });
        s.route("GET", "img.geocaching.com", "/user/avatar/([^/]+)\\.png", c -> {
            for (State.User u : s.state.users) if (u.publicGuid.equalsIgnoreCase(c.group(1))) c.send(200, "image/png", avatar(u));
        });
        s.route("*", WEB, "/email/", c -> {
            State.User to = null, me = SignInRoutes.webUser(s.state, c);
            for (State.User u : s.state.users) if (u.publicGuid.equalsIgnoreCase(c.param("guid"))) to = u;
            String text = c.param(FIELD + "SendMessagePanel1$tbMessage");
            if (to == null || me == null) {
                c.html("<p>This user could not be found.</p>");
            } else if (text == null || c.param(FIELD + "SendMessagePanel1$btnSend") == null) {
                c.html(form(to.publicGuid, "SendMessagePanel1$btnSend", "Send Message"));
            } else {
                to.inbox.add(me.name + ": " + text);
                c.html("<p>Your message has been sent.</p>");
            }
        });
    }

    /** A user's avatar drawn in a colour of its own. */
    private static byte[] avatar(State.User u) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, u.publicGuid.hashCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A form with the page's state in a hidden field and its button. */
    private static String form(String state, String button, String label) {
        // The hidden __VIEWSTATE field holds only the cache code, log id or user guid passed in,
        // whereas an ASP.NET WebForms page puts its serialized, Base64-encoded view state there;
        // the form also has only its button, so the caller supplies the page's other fields
        // itself.
        return "<form method=\"post\"><input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"" + state + "\" />"
                + "<input type=\"submit\" name=\"" + FIELD + button + "\" value=\"" + label + "\" /></form>";
    }

    /** The parts of a multipart/form-data body by their names. */
    private static Map<String, byte[]> multipart(Call c) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = "--" + c.header("Content-Type").replaceFirst(".*boundary=", "");
        Pattern part = Pattern.compile("name=\"([^\"]*)\".*?\r\n\r\n(.*)\r\n$", Pattern.DOTALL);
        for (String p : new String(c.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            Matcher m = part.matcher(p);
            if (m.find()) parts.put(m.group(1), m.group(2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}

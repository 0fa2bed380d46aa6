/*
 * Dropbox: the sign-in (a stand-in that grants at once and hands the token back to the app's
 * callback address, as the browser step of the SDK's sign-in does), and API v2's list_folder,
 * search and download over the folder dropbox/ beside this file, for the token it gave.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DropboxRoutes {

    private static final String ACCOUNT = "dropbox";

    public static void register(ServicesServer s) {
        s.route("GET", "www.dropbox.com", "/1/connect", c -> c.redirect(null, "db-" + c.param("k")
                + "://1/connect?oauth_token=oauth2:&oauth_token_secret=" + s.state.issueToken(ACCOUNT) + "&uid=1&state=" + c.param("state")));
        ServicesServer.Handler files = c -> {
            String auth = c.header("Authorization");
            boolean download = c.group(1).equals("download");
            if (auth == null || !ACCOUNT.equals(s.state.tokens.get(auth.substring(auth.indexOf(' ') + 1)))) {
                error(c, 401, "invalid_access_token", null);
                return;
            }
            JsonObject arg = new JsonParser().parse(download ? c.header("Dropbox-API-Arg") : c.text()).getAsJsonObject();
            File root = new File(DropboxRoutes.class.getResource(ACCOUNT).toURI());
            // Paths are looked up in the folder on disk, so letter case matters wherever the file
            // system makes it matter, unlike Dropbox, whose paths are case-insensitive.
            File f = new File(root, arg.get("path").getAsString());
            if (!f.exists()) {
                error(c, 409, "path", "not_found");
            } else if (download) {
                c.header("Dropbox-API-Result", meta(root, f).toString()).send(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            } else {
                JsonObject out = new JsonObject();
                JsonArray found = new JsonArray();
                if (c.group(1).equals("search")) {
                    search(root, f, arg.get("query").getAsString().toLowerCase(Locale.US), found);
                    // "more" is always false here because every match under the folder is returned
                    // at once, with no limit on the number of results.
                    out.addProperty("more", false);
                    out.addProperty("start", found.size());
                } else {
                    // list_folder gives every entry of the folder in one answer, always with
                    // has_more false, and reads no "recursive" or "limit" from the argument, where
                    // Dropbox can page the entries and go down into subfolders.
                    for (File e : f.listFiles()) found.add(meta(root, e));
                    out.addProperty("cursor", "c" + found.size());
                    out.addProperty("has_more", false);
                }
                out.add(c.group(1).equals("search") ? "matches" : "entries", found);
                c.json(200, out);
            }
        };
        s.route("POST", "api.dropboxapi.com", "/2/files/(list_folder|search)", files);
        s.route("POST", "content.dropboxapi.com", "/2/files/(download)", files);
    }

    private static void search(File root, File dir, String query, JsonArray matches) {
        for (File e : dir.listFiles()) {
            if (e.isDirectory()) search(root, e, query, matches);
            if (!e.getName().toLowerCase(Locale.US).contains(query)) continue;
            JsonObject m = new JsonObject(), type = new JsonObject();
            type.addProperty(".tag", "filename");
            m.add("match_type", type);
            m.add("metadata", meta(root, e));
            matches.add(m);
        }
    }

    private static JsonObject meta(File root, File f) {
        String path = f.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
        JsonObject m = new JsonObject();
        m.addProperty(".tag", f.isDirectory() ? "folder" : "file");
        m.addProperty("name", f.getName());
        m.addProperty("id", "id:" + Integer.toHexString(path.hashCode()));
        m.addProperty("path_lower", path.toLowerCase(Locale.US));
        m.addProperty("path_display", path);
        if (f.isFile()) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            m.addProperty("client_modified", iso.format(f.lastModified()));
            m.addProperty("server_modified", iso.format(f.lastModified()));
            m.addProperty("rev", String.format("%012x", f.lastModified()));
            m.addProperty("size", f.length());
        }
        return m;
    }

    private static void error(Call c, int status, String tag, String inner) throws Exception {
        JsonObject e = new JsonObject(), body = new JsonObject();
        e.addProperty(".tag", tag);
        if (inner != null) {
            JsonObject i = new JsonObject();
            i.addProperty(".tag", inner);
            e.add(tag, i);
        }
        body.addProperty("error_summary", tag + "/" + (inner == null ? "" : inner + "/"));
        body.add("error", e);
        c.json(status, body);
    }
}

/*
 * One request to the services' replacement (ServicesServer) and its reply: the host it was meant
 * for (the first path segment), the rest of the path, query and form parameters, the body, the
 * cookies; replies as JSON, text or a relative redirect.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class Call {

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpExchange exchange;
    public final String method, host, path, query;
    public final byte[] body;
    /** Query parameters, then form parameters of a urlencoded body. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** The path's regex match of the route. */
    public Matcher match;
    boolean sent;

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        String raw = exchange.getRequestURI().getRawPath();
        int slash = raw.indexOf('/', 1);
        host = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
        path = slash < 0 ? "/" : decode(raw.substring(slash));
        query = exchange.getRequestURI().getRawQuery();
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            body = out.toByteArray();
        }
        parse(query);
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(text());
    }

    private void parse(String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!params.containsKey(k)) params.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String group(int i) {
        return match.group(i);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public JsonElement json() {
        return new JsonParser().parse(text());
    }

    /** A cookie the request carries, or null. */
    public String cookie(String name) {
        String all = header("Cookie");
        if (all == null) return null;
        for (String c : all.split(";\\s*")) {
            if (c.startsWith(name + "=")) return c.substring(name.length() + 1);
        }
        return null;
    }

    public Call setCookie(String name, String value) {
        exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
        return this;
    }

    public Call header(String name, String value) {
        exchange.getResponseHeaders().add(name, value);
        return this;
    }

    public void send(int status, String contentType, byte[] data) throws IOException {
        sent = true;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) exchange.getResponseBody().write(data);
    }

    public void text(int status, String text) throws IOException {
        send(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public void html(String html) throws IOException {
        send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends an object (a JsonElement, a Map, a model object) as JSON. */
    public void json(int status, Object value) throws IOException {
        String text = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
        send(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Redirects to a path of one of the replaced hosts, as a relative Location (OkHttp follows it
     * on this server, after the app's interceptors); an absolute URL of another scheme (an app's
     * callback) is sent as it is.
     */
    public void redirect(String host, String pathAndQuery) throws IOException {
        exchange.getResponseHeaders().set("Location", host == null ? pathAndQuery : "/" + host + pathAndQuery);
        sent = true;
        exchange.sendResponseHeaders(302, -1);
    }
}

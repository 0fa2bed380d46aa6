/*
 * Replacement of the geocaching services (and the other web services the app calls), which no
 * machine here reaches. One HTTP server on 127.0.0.1 and a free port, in the JDK's
 * com.sun.net.httpserver. The app reaches it through the system property "evrevia.services"
 * (net/HttpRequest rewrites scheme://host/path?query to <setting>/host/path?query), so a
 * request's first path segment names the host it was meant for, and routes are registered by
 * host, method and path. All replies are computed from the in-memory State, seeded from
 * seed.gpx and seed.json beside this file. The route groups (the *Routes classes here) are
 * listed in ROUTES below.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServicesServer {

    public static final String SETTING = "evrevia.services";

    /** The route groups, each registering its routes on the server. */
    private static final List<Consumer<ServicesServer>> ROUTES = Arrays.asList(SignInRoutes::register,
            SearchRoutes::register, AccountRoutes::register, LabRoutes::register, DropboxRoutes::register,
            MapsRoutes::register, OtherRoutes::register);

    public interface Handler {
        void handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method, host;
        final Pattern path;
        final Handler handler;

        Route(String method, String host, Pattern path, Handler handler) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.handler = handler;
        }
    }

    private static ServicesServer running;

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    /** Every request received, oldest first. */
    public final List<Call> received = Collections.synchronizedList(new ArrayList<>());
    public State state;

    private ServicesServer(int port) throws IOException {
        state = State.seeded();
        for (Consumer<ServicesServer> group : ROUTES) group.accept(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "services");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /**
     * The running replacement, started on a free port at the first call, and the setting pointed
     * at it; each call starts from the seeded state again.
     */
    public static synchronized ServicesServer start() throws IOException {
        if (running == null) running = new ServicesServer(0);
        running.state = State.seeded();
        running.received.clear();
        System.setProperty(SETTING, running.url());
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Registers a handler for a host ("*" for any), a method ("*" for any) and a path regex. */
    public void route(String method, String host, String pathRegex, Handler handler) {
        routes.add(new Route(method, host, Pattern.compile(pathRegex, Pattern.CASE_INSENSITIVE), handler));
    }

    /** The requests received for a host whose path contains the given text. */
    public List<Call> received(String host, String pathPart) {
        List<Call> out = new ArrayList<>();
        synchronized (received) {
            for (Call c : received) {
                if (c.host.equalsIgnoreCase(host) && c.path.toLowerCase().contains(pathPart.toLowerCase())) out.add(c);
            }
        }
        return out;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            received.add(call);
            for (Route r : routes) {
                if (!r.method.equals("*") && !r.method.equalsIgnoreCase(call.method)) continue;
                if (!r.host.equals("*") && !r.host.equalsIgnoreCase(call.host)) continue;
                Matcher m = r.path.matcher(call.path);
                if (!m.matches()) continue;
                call.match = m;
                synchronized (this) {
                    r.handler.handle(call);
                }
                if (!call.sent) call.text(204, "");
                return;
            }
            call.text(404, "no route for " + call.method + " " + call.host + call.path);
        } catch (Exception e) {
            e.printStackTrace();
            byte[] b = String.valueOf(e).getBytes("UTF-8");
            exchange.sendResponseHeaders(500, b.length);
            exchange.getResponseBody().write(b);
        } finally {
            exchange.close();
        }
    }

    /** Runs the replacement alone: java stubserver.ServicesServer [port] */
    public static void main(String[] args) throws Exception {
        ServicesServer s = new ServicesServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("-D" + SETTING + "=" + s.url());
    }
}

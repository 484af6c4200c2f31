/*
 * Stand-in for the three backends this app talks to and that can't be had here (the loyalty
 * REST API, the ordering API, the arrival backend) and for Google's geocoding/directions calls.
 * One small HTTP server on 127.0.0.1:18080 (JDK com.sun.net.httpserver), in-memory state,
 * one handler per backend under its own path prefix. The app's settings point at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once per JVM; later calls (or a server already bound) are no-ops. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        s.createContext("/loyalty/", new LoyaltyHandler());
        s.createContext("/ordering/", new OrderingHandler());
        s.createContext("/arrival/", new ArrivalHandler());
        s.createContext("/google/", new GoogleHandler());
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server listening on " + BASE);
        Thread.currentThread().join();
    }

    // ---- small helpers the handlers share ----

    public static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Parses a query string or a form body into a map. */
    public static Map<String, String> form(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void send(HttpExchange ex, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void json(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json);
    }

    /** Answers 404 for a path a handler does not serve. */
    public static void notFound(HttpExchange ex) throws IOException {
        json(ex, 404, "{\"error\":\"not_found\",\"path\":\"" + ex.getRequestURI().getPath() + "\"}");
    }
}

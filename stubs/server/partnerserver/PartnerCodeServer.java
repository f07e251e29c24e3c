// Stand-in for the partner-code HTTP server the app talks to through Retrofit (FceApiImpl):
// POST /api/registerCode always refuses (403), POST /api/purchase and /api/purchaseCancelled
// are answered 204; each of the three is recorded, anything else is 404. JDK only, loopback only.
package partnerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PartnerCodeServer {
    private final HttpServer server;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public PartnerCodeServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    /** The recorded requests, each as "path body". */
    public List<String> received() {
        synchronized (received) { return new ArrayList<>(received); }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = readBody(exchange.getRequestBody());
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post && path.equals("/api/registerCode")) {
            System.out.println("partner-code server: " + path + " refused " + body);
            received.add(path + " " + body);
            byte[] error = "{\"error\":\"partner code refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(403, error.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(error); }
        } else if (post && (path.equals("/api/purchase") || path.equals("/api/purchaseCancelled"))) {
            System.out.println("partner-code server: " + path + " " + body);
            received.add(path + " " + body);
            exchange.sendResponseHeaders(204, -1);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new PartnerCodeServer(port).start();
        System.out.println("partner-code server: listening on 127.0.0.1:" + port);
    }
}

// Stand-in for the app's server: the version check (GET /api/verificationvcode?vcode=N) and the
// downloads of images and .schematic files (GET /files/<relative path>). JDK HTTP server only.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

public class AppServer {
    private final HttpServer server;
    private final int latestVersionCode;
    private final Path root;

    private AppServer(HttpServer server, int latestVersionCode, File filesDir) {
        this.server = server;
        this.latestVersionCode = latestVersionCode;
        this.root = filesDir.toPath().toAbsolutePath().normalize();
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static AppServer start(int port, int latestVersionCode, File filesDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AppServer app = new AppServer(http, latestVersionCode, filesDir);
        http.createContext("/api/", app::handleApi);
        http.createContext("/files/", app::handleFile);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AppServer");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return app;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String apiBaseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public String downloadsBaseUrl() {
        return "http://127.0.0.1:" + port() + "/files/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handleApi(HttpExchange ex) throws IOException {
        try {
            if (!"/api/verificationvcode".equals(ex.getRequestURI().getPath())) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String vcode = queryParam(ex.getRequestURI(), "vcode");
            int code;
            try {
                code = Integer.parseInt(vcode == null ? "" : vcode.trim());
            } catch (NumberFormatException e) {
                send(ex, 400, "text/plain", "vcode must be a number".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json = "{\"settings\":{\"success\":" + (code < latestVersionCode) + "}}";
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void handleFile(HttpExchange ex) throws IOException {
        try {
            String relative = ex.getRequestURI().getPath().substring("/files/".length());
            Path file = root.resolve(relative).normalize();
            if (relative.isEmpty() || !file.startsWith(root) || !Files.isRegularFile(file)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
        } finally {
            ex.close();
        }
    }

    private static String queryParam(URI uri, String name) {
        String query = uri.getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Args: port, latest version code, files folder (defaults 8080, 10, "stubs/files"). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int latest = args.length > 1 ? Integer.parseInt(args[1]) : 10;
        File dir = new File(args.length > 2 ? args[2] : "stubs/files");
        AppServer app = start(port, latest, dir);
        System.out.println("apiBaseUrl       " + app.apiBaseUrl());
        System.out.println("downloadsBaseUrl " + app.downloadsBaseUrl());
        System.out.println("serving " + dir.getAbsolutePath() + "; latest version code " + latest);
    }
}

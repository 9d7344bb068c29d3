/*
 * Stands in for the maker's content back end, which can't be had: a small HTTP server on 127.0.0.1
 * that serves the airport data set under data/ (property catalogue, per-property data packages,
 * categories, destination messages, images) and records the positions and analytics events the app
 * posts. JDK only; run with the single-file launcher:
 *   java stubs/content-server/ContentServer.java [--port 8765] [--data stubs/content-server/data]
 *        [--log-dir DIR] [--delay-ms 0]
 * --port 0 picks a free port; the first line printed names the base URL. --delay-ms pauses after
 * each 4 KiB of a package download (to watch progress or stop a download).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

    /** The parts of a property's package: JSON member name -> file in data/{propertyId}/. */
    private static final String[][] PACKAGE_PARTS = {
            {"entities", "entities.json"},
            {"categories", "categories.json"},
            {"destinationMessages", "destination-messages.json"},
            {"mapOverlays", "map-overlays.json"},
            {"feeds", "feeds.json"},
            {"graph", "graph.json"}};
    private static final Pattern PROPERTY_PATH = Pattern.compile("/properties/(\\d+)/(package|categories|destination-messages)");
    private static final Pattern IMAGE_PATH = Pattern.compile("/images/([A-Za-z0-9_-]+\\.png)");
    private static final Pattern RECORD_PATH = Pattern.compile("/(?:recorded/)?(positions|analytics)");

    private final Path data;
    private final Path logDir;
    private final long delayMs;
    private final Map<String, List<String>> recorded = new HashMap<>();

    ContentServer(Path data, Path logDir, long delayMs) {
        this.data = data;
        this.logDir = logDir;
        this.delayMs = delayMs;
        recorded.put("positions", new ArrayList<>());
        recorded.put("analytics", new ArrayList<>());
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opts.put(args[i], args[i + 1]);
        }
        Path data = Paths.get(opts.getOrDefault("--data", "stubs/content-server/data"));
        if (!Files.isRegularFile(data.resolve("properties.json"))) {
            System.err.println("No properties.json under " + data.toAbsolutePath());
            System.exit(2);
        }
        Path logDir = Paths.get(opts.getOrDefault("--log-dir",
                Paths.get(System.getProperty("java.io.tmpdir"), "calvitia-content-server").toString()));
        Files.createDirectories(logDir);
        ContentServer content = new ContentServer(data, logDir, Long.parseLong(opts.getOrDefault("--delay-ms", "0")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(opts.getOrDefault("--port", "8765"))), 0);
        server.createContext("/", content::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Content server on http://127.0.0.1:" + server.getAddress().getPort() + "/ (data "
                + data.toAbsolutePath() + ", log " + logDir.toAbsolutePath() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Matcher m;
            if ("POST".equals(method)) {
                m = RECORD_PATH.matcher(path);
                if (m.matches() && !path.startsWith("/recorded/")) {
                    record(ex, m.group(1));
                } else {
                    send(ex, 404, "text/plain", "not found");
                }
            } else if (!"GET".equals(method)) {
                send(ex, 405, "text/plain", "method not allowed");
            } else if (path.equals("/health")) {
                send(ex, 200, "text/plain", "ok");
            } else if (path.equals("/properties")) {
                sendFile(ex, data.resolve("properties.json"), "application/json");
            } else if ((m = PROPERTY_PATH.matcher(path)).matches()) {
                Path dir = data.resolve(m.group(1));
                if (!Files.isDirectory(dir)) {
                    send(ex, 404, "text/plain", "unknown property " + m.group(1));
                } else if (m.group(2).equals("package")) {
                    sendPackage(ex, m.group(1), dir);
                } else {
                    sendFile(ex, dir.resolve(m.group(2) + ".json"), "application/json");
                }
            } else if ((m = IMAGE_PATH.matcher(path)).matches()) {
                sendFile(ex, data.resolve("images").resolve(m.group(1)), "image/png");
            } else if (path.startsWith("/recorded/") && (m = RECORD_PATH.matcher(path)).matches()) {
                List<String> list = recorded.get(m.group(1));
                synchronized (list) {
                    send(ex, 200, "application/json", "[" + String.join(",", list) + "]");
                }
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (IOException e) {
            System.err.println(ex.getRequestURI() + ": " + e);
        } finally {
            ex.close();
        }
    }

    /** One JSON document made of the property's part files, streamed with its Content-Length. */
    private void sendPackage(HttpExchange ex, String propertyId, Path dir) throws IOException {
        ByteArrayOutputStream doc = new ByteArrayOutputStream();
        doc.write(("{\"propertyId\":" + propertyId).getBytes(StandardCharsets.UTF_8));
        for (String[] part : PACKAGE_PARTS) {
            doc.write((",\n\"" + part[0] + "\":").getBytes(StandardCharsets.UTF_8));
            doc.write(Files.readAllBytes(dir.resolve(part[1])));
        }
        doc.write("}\n".getBytes(StandardCharsets.UTF_8));
        byte[] body = doc.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            for (int off = 0; off < body.length; off += 4096) {
                out.write(body, off, Math.min(4096, body.length - off));
                out.flush();
                if (delayMs > 0) {
                    try {
                        Thread.sleep(delayMs);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }

    /** Keeps a posted JSON body in memory and appends it as one line to {kind}.log. */
    private void record(HttpExchange ex, String kind) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replaceAll("[\\r\\n]+", " ").trim();
        if (!body.startsWith("{") && !body.startsWith("[")) {
            send(ex, 400, "text/plain", "expected a JSON body");
            return;
        }
        List<String> list = recorded.get(kind);
        int count;
        synchronized (list) {
            list.add(body);
            count = list.size();
            Files.write(logDir.resolve(kind + ".log"), (body + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        send(ex, 200, "application/json", "{\"recorded\":" + count + "}");
    }

    private void sendFile(HttpExchange ex, Path file, String type) throws IOException {
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        byte[] body = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", type.startsWith("image/") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}

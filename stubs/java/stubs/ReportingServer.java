package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the reporting library's server (com.instabug): features with an etag, user
 * attributes by email, ANR crash reports with their state logs and attachments, and asset files.
 * It answers from what was put into it, on a free 127.0.0.1 port; {@link #baseUrl()} is what the
 * base URL setting is pointed at.
 */
public class ReportingServer {

    private final HttpServer server;
    private final String appToken;
    private volatile String features;
    private volatile String featuresEtag;
    private final Map<String, String> userAttributes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Crash token → the report's fields as sent (a JSON object). */
    public final Map<String, String> crashes = new ConcurrentHashMap<>();
    /** Crash token → its state logs as sent (a JSON object). */
    public final Map<String, String> stateLogs = new ConcurrentHashMap<>();
    /** Crash token → its uploaded attachments, each as its form fields (the file part's content under its field) plus "filename". */
    public final Map<String, List<Map<String, String>>> attachments = new ConcurrentHashMap<>();
    /** The paths asked, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public ReportingServer(String appToken) throws IOException {
        this.appToken = appToken;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void putFeatures(String json, String etag) {
        features = json;
        featuresEtag = etag;
    }

    public void putUserAttributes(String email, String json) {
        userAttributes.put(email, json);
    }

    public void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        byte[] body = read(exchange.getRequestBody());
        String[] parts = path.split("/");
        if (path.equals("/features")) {
            if (features == null) {
                send(exchange, 404, null);
            } else if (featuresEtag != null && featuresEtag.equals(exchange.getRequestHeaders().getFirst("If-Match"))) {
                send(exchange, 304, null);
            } else {
                exchange.getResponseHeaders().add("If-Match", featuresEtag);
                send(exchange, 200, features);
            }
        } else if (path.equals("/users/attributes")) {
            String json = userAttributes.get(query(exchange).get("email"));
            String hash = json == null ? null : Integer.toHexString(json.hashCode());
            if (json == null) {
                send(exchange, 404, null);
            } else if (hash.equals(exchange.getRequestHeaders().getFirst("If-Match"))) {
                send(exchange, 304, null);
            } else {
                exchange.getResponseHeaders().add("If-Match", hash);
                send(exchange, 200, json);
            }
        } else if (path.equals("/crashes/anr") && "POST".equals(exchange.getRequestMethod())) {
            if (!appToken.equals(exchange.getRequestHeaders().getFirst("IBG-APP-TOKEN"))) {
                send(exchange, 401, null);
                return;
            }
            String token = "anr-" + (crashes.size() + 1);
            crashes.put(token, new String(body, StandardCharsets.UTF_8));
            send(exchange, 201, "{\"id\":\"" + token + "\"}");
        } else if (parts.length == 4 && parts[1].equals("crashes") && crashes.containsKey(parts[2])
                && "POST".equals(exchange.getRequestMethod())) {
            if (parts[3].equals("state_logs")) {
                stateLogs.put(parts[2], new String(body, StandardCharsets.UTF_8));
                send(exchange, 200, "{}");
            } else if (parts[3].equals("attachments")) {
                attachments.computeIfAbsent(parts[2], k -> new CopyOnWriteArrayList<>())
                        .add(multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body));
                send(exchange, 200, "{}");
            } else {
                send(exchange, 404, null);
            }
        } else if (files.containsKey(path)) {
            exchange.sendResponseHeaders(200, files.get(path).length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(files.get(path));
            }
        } else {
            send(exchange, 404, null);
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** The fields of a multipart/form-data body; the file part also gives "filename". */
    private static Map<String, String> multipart(String contentType, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            String value = part.substring(end + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                fields.put("filename", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            }
            fields.put(name, value);
        }
        return fields;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

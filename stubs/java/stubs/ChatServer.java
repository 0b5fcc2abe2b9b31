/*
 * Stands in for the chat server: the live-chat service's HTTP API that the app reaches at the base
 * address of its server setting (store.ApiConfig). Runs on a free 127.0.0.1 port and answers only
 * what was put into it, from a data file (stubs/chat-server.json) or from a test's own call.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths are registered with {@link #put} (a stored answer for GET) or {@link #handle} (own logic,
 * e.g. storing what is posted). A "*" segment in a registered path matches any one segment; a
 * query in a registered path ("/a?x=1") matches requests that carry those parameters. Every request
 * body is kept and can be read back with {@link #received}. Unregistered paths answer 404.
 * Files put with {@link #putFile} are served on the download path.
 */
public class ChatServer {

    /** Own logic for one path: gets the request, returns the answer. */
    public interface Handler {
        Answer handle(String method, Map<String, String> query, String body);
    }

    public static class Answer {
        final int status;
        final byte[] body;

        public Answer(int status, String body) {
            this(body == null ? null : body.getBytes(StandardCharsets.UTF_8), status);
        }

        private Answer(byte[] body, int status) {
            this.status = status;
            this.body = body;
        }

        /** An answer of raw bytes (a file). */
        public static Answer ofBytes(int status, byte[] body) {
            return new Answer(body, status);
        }
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final Map<String, List<String>> received = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    private ChatServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        // The visitor's messages: each is kept (read back with received) and answered 204.
        handle("/visitor/v2/*/conversations/*/messages", (method, query, body) -> new Answer(204, null));
        // Transcript mail requests: each is kept and answered 204.
        handle("/visitor/v2/*/conversations/*/mail", (method, query, body) -> new Answer(204, null));
        handle("/visitor/v2/*/conversations/*/download", (method, query, body) -> {
            byte[] file = getFile(query.get("url"));
            return file == null ? new Answer(404, "") : Answer.ofBytes(200, file);
        });
        server.start();
    }

    public static ChatServer start() throws IOException {
        return new ChatServer();
    }

    /** Starts a server holding the answers of a data file: a JSON object of path → answer. */
    public static ChatServer start(File dataFile) throws IOException, org.json.JSONException {
        ChatServer chatServer = start();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String path = keys.next();
            chatServer.put(path, data.get(path).toString());
        }
        return chatServer;
    }

    /** The base address to give the app's server setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** GET on the path answers 200 with this JSON text from now on. */
    public void put(String path, final String json) {
        handle(path, (method, query, body) -> new Answer(200, json));
    }

    /**
     * The download path (/visitor/v2/{screen}/conversations/{id}/download?url=...) answers these
     * bytes for this url from now on; other urls answer 404.
     */
    public synchronized void putFile(String url, byte[] content) {
        files.put(url, content);
    }

    private synchronized byte[] getFile(String url) {
        return files.get(url);
    }

    public synchronized void handle(String path, Handler handler) {
        handlers.remove(path);
        handlers.put(path, handler);
    }

    /** Bodies of the requests that reached this path (as requested, without query). */
    public synchronized List<String> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        Handler handler;
        synchronized (this) {
            received.computeIfAbsent(path, p -> new ArrayList<>()).add(body);
            handler = find(path, query);
        }
        Answer answer = handler == null ? new Answer(404, "") : handler.handle(exchange.getRequestMethod(), query, body);
        byte[] bytes = answer.body == null ? new byte[0] : answer.body;
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Registered paths with a query are tried first, so "/a?x=1" wins over "/a" for x=1.
    private Handler find(String path, Map<String, String> query) {
        for (boolean withQuery : new boolean[]{true, false}) {
            for (Map.Entry<String, Handler> entry : handlers.entrySet()) {
                String key = entry.getKey();
                int q = key.indexOf('?');
                if ((q >= 0) != withQuery || !matches(q >= 0 ? key.substring(0, q) : key, path)) {
                    continue;
                }
                if (q < 0 || query.entrySet().containsAll(parseQuery(key.substring(q + 1)).entrySet())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    private static boolean matches(String pattern, String path) {
        String[] want = pattern.split("/");
        String[] got = path.split("/");
        if (want.length != got.length) {
            return false;
        }
        for (int i = 0; i < want.length; i++) {
            if (!want[i].equals("*") && !want[i].equals(got[i])) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}

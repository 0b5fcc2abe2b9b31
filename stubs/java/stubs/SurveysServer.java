package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the reporting server's survey part (surveys, paused survey ids, survey and
 * announcement responses) and for the app store's listing pages, on a free 127.0.0.1 port. It
 * answers from what was put into it: {@link #baseUrl()} is what the base URL setting is pointed at,
 * {@link #listingUrl(String)} what the store url setting is pointed at.
 */
public class SurveysServer {

    private final HttpServer server;
    private final Map<Long, JSONObject> surveys = new ConcurrentHashMap<>();
    private final Set<Long> paused = ConcurrentHashMap.newKeySet();
    private final Set<Long> announcements = ConcurrentHashMap.newKeySet();
    private final Set<String> listedApps = ConcurrentHashMap.newKeySet();
    /** "/surveys/:id" or "/announcements/:id" → the response bodies sent for it (JSON objects). */
    public final Map<String, List<String>> responses = new ConcurrentHashMap<>();
    /** The paths asked, in order, with their query. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public SurveysServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String listingUrl(String packageName) {
        return baseUrl() + "/store/apps/details?id=" + packageName;
    }

    public void stop() {
        server.stop(0);
    }

    public void putSurvey(JSONObject survey) {
        surveys.put(survey.optLong("id"), survey);
    }

    public void pauseSurvey(long id) {
        paused.add(id);
    }

    public void putAnnouncement(long id) {
        announcements.add(id);
    }

    public void listApp(String packageName) {
        listedApps.add(packageName);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().toString());
        String body = new String(ReportingServer.read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String[] parts = path.split("/");
        if (path.equals("/surveys") && "GET".equals(exchange.getRequestMethod())) {
            ReportingServer.send(exchange, 200, "{\"surveys\":" + new JSONArray(surveys.values())
                    + ",\"paused\":" + new JSONArray(paused) + "}");
        } else if (parts.length == 4 && parts[3].equals("responses") && "POST".equals(exchange.getRequestMethod())
                && (parts[1].equals("surveys") && surveys.containsKey(Long.parseLong(parts[2]))
                || parts[1].equals("announcements") && announcements.contains(Long.parseLong(parts[2])))) {
            responses.computeIfAbsent("/" + parts[1] + "/" + parts[2], k -> new CopyOnWriteArrayList<>()).add(body);
            ReportingServer.send(exchange, 200, "{}");
        } else if (path.equals("/store/apps/details") && listedApps.contains(ReportingServer.query(exchange).get("id"))) {
            ReportingServer.send(exchange, 200, "<html></html>");
        } else {
            ReportingServer.send(exchange, 404, null);
        }
    }
}

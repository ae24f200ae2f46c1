package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement for the app's JSON backend (a stand-in for the real PHP server, which is not part of
 * this project). Serves POST/GET /NAME.php on 127.0.0.1, keeps all state in memory (one JSON
 * document seeded from seed.json beside this file) and refuses a request whose API-Key header is
 * wrong. Each area of the app registers its endpoints from its own class.
 */
public class BackendServer {
    /** One endpoint: takes the query parameters and JSON body merged into one object. */
    interface Endpoint {
        JSONObject handle(JSONObject request) throws Exception;
    }

    public final JSONObject db;
    /** How many times each endpoint was called: lets a caller see that nothing was sent. */
    public final Map<String, Integer> calls = new ConcurrentHashMap<>();
    final String apiKey;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer http;

    public BackendServer(String apiKey, Path seed) throws Exception {
        this.apiKey = apiKey;
        this.db = new JSONObject(Files.readString(seed));
        AdminEndpoints.register(this);
        MatchEndpoints.register(this);
        ResultEndpoints.register(this);
        WalletEndpoints.register(this);
    }

    void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    public BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.replaceAll("^/+|\\.php$", "");
        int status = 200;
        JSONObject answer;
        try {
            JSONObject request = parse(exchange);
            Endpoint endpoint = endpoints.get(name);
            calls.merge(name, 1, Integer::sum);
            // send_notification carries its key in the body; every other call in the header.
            String key = name.equals("send_notification") ? request.optString("api_key", null)
                    : exchange.getRequestHeaders().getFirst("API-Key");
            if (endpoint == null) {
                status = 404;
                answer = failure("Unknown endpoint " + name);
            } else if (!apiKey.equals(key)) {
                status = 401;
                answer = failure("Invalid API key");
            } else {
                synchronized (db) {
                    answer = endpoint.handle(request);
                }
            }
        } catch (Exception e) {
            status = 400;
            answer = failure(String.valueOf(e.getMessage()));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject failure(String error) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("success", false);
        fields.put("error", error);
        return new JSONObject(fields);
    }

    /** Query parameters (as strings), then the JSON body's fields over them. */
    private static JSONObject parse(HttpExchange exchange) throws Exception {
        JSONObject request = new JSONObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                request.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String k = keys.next();
                request.put(k, json.get(k));
            }
        }
        return request;
    }

    /** The first object of the array whose field equals value (compared as strings), or null. */
    public static JSONObject find(JSONArray array, String field, Object value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.getJSONObject(i);
            if (row.has(field) && String.valueOf(row.get(field)).equals(String.valueOf(value))) return row;
        }
        return null;
    }

    /** java backend.BackendServer PORT API_KEY [SEED_FILE] */
    public static void main(String[] args) throws Exception {
        Path seed = Path.of(args.length > 2 ? args[2] : "stubs/server/seed.json");
        new BackendServer(args[1], seed).start(Integer.parseInt(args[0]));
        System.out.println("Backend listening on http://127.0.0.1:" + args[0] + " (seed " + seed + ")");
    }
}

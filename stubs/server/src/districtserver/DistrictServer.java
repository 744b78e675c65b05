// Stand-in for the school district's web server, which can't be had here. It serves the app's GET
// endpoints from the JSON files of a data folder, and the other files of that folder (such as the
// slide images) at their own paths, and records the push subscriptions posted to it.
package districtserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /api/{name} answers data/{name}.json; GET /api/{name}/{id} answers data/{name}/{id}.json or
 * else the record of data/{name}.json whose "Id" is id. POST /api/subscriptions records the
 * subscription under its Token, in place of its OldToken's. Any other GET answers the file at that
 * path under the data folder. Anything else is 404.
 */
public class DistrictServer {

    private final HttpServer server;
    private final File data;
    private final Map<String, JsonObject> subscriptions = new ConcurrentHashMap<>();

    private DistrictServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Port 0 takes a free port. */
    public static DistrictServer start(File data, int port) throws IOException {
        return new DistrictServer(data, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public JsonObject getSubscription(String token) {
        return subscriptions.get(token);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer = null;
        if (exchange.getRequestMethod().equals("POST") && path.equals("/api/subscriptions")) {
            answer = subscribe(JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject());
        } else if (exchange.getRequestMethod().equals("GET") && path.startsWith("/api/")) {
            String[] parts = path.substring("/api/".length()).split("/");
            if (parts.length == 1) {
                answer = read(new File(data, parts[0] + ".json"));
            } else if (parts.length == 2) {
                answer = read(new File(data, parts[0] + "/" + parts[1] + ".json"));
                String list = answer == null ? read(new File(data, parts[0] + ".json")) : null;
                if (list != null) {
                    for (JsonElement record : JsonParser.parseString(list).getAsJsonArray()) {
                        if (record.getAsJsonObject().get("Id").getAsString().equals(parts[1])) {
                            answer = record.toString();
                        }
                    }
                }
            }
        } else if (exchange.getRequestMethod().equals("GET")) {
            File file = new File(data, path);
            if (file.isFile()) {
                String type = Files.probeContentType(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                send(exchange, 200, Files.readAllBytes(file.toPath()));
                return;
            }
        }

        byte[] body = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json; charset=utf-8");
        send(exchange, answer == null ? 404 : 200, body);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String subscribe(JsonObject subscription) {
        JsonElement oldToken = subscription.get("OldToken");
        if (oldToken != null && !oldToken.isJsonNull()) {
            subscriptions.remove(oldToken.getAsString());
        }
        subscriptions.put(subscription.get("Token").getAsString(), subscription);
        System.out.println("Subscription: " + subscription);
        return "{\"Success\":true}";
    }

    private static String read(File file) throws IOException {
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }
}

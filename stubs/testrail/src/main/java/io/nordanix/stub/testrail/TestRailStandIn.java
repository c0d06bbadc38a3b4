// Stand-in for the TestRail server (not part of the product): serves the TestRail API v2 subset of
// TESTRAIL_API.md over HTTP on a loopback port, with basic auth, for the project's tests.
package io.nordanix.stub.testrail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory TestRail server. Requests look like {@code {url}/index.php?/api/v2/<method>/<ids>&key=value}.
 */
public final class TestRailStandIn {

    private static final String API_PREFIX = "/api/v2/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final String credentials;
    private final String url;
    private final TestRailData data;

    private TestRailStandIn(HttpServer server, String user, String password) {
        this.server = server;
        this.credentials = user + ":" + password;
        String host = server.getAddress().getAddress().getHostAddress();
        this.url = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
        this.data = new TestRailData(url, user);
    }

    /** Starts a server on the loopback interface and port (0: any free one), accepting the user (also user 1). */
    public static TestRailStandIn start(int port, String user, String password) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        TestRailStandIn standIn = new TestRailStandIn(server, user, password);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    /** @return the base URL, e.g. {@code http://127.0.0.1:8089} */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: port user password (defaults 8089 admin@example.com secret). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String user = args.length > 1 ? args[1] : "admin@example.com";
        String password = args.length > 2 ? args[2] : "secret";
        System.out.println(start(port, user, password).url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            answer = GSON.toJson(answer(exchange, body));
        } catch (TestRailData.ApiError e) {
            status = e.status;
            answer = GSON.toJson(TestRailData.obj("error", e.getMessage()));
        } catch (RuntimeException e) {
            // Any other exception, such as a malformed JSON body or a non-numeric suite_id,
            // answers 500 here, where TestRail rejects such input with a 400 error.
            status = 500;
            answer = GSON.toJson(TestRailData.obj("error", "Stand-in failure: " + e));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonElement answer(HttpExchange exchange, byte[] body) {
        URI uri = exchange.getRequestURI();
        String query = uri.getRawQuery();
        if (!"/index.php".equals(uri.getPath()) || query == null || !query.startsWith(API_PREFIX)) {
            throw new TestRailData.ApiError(404, "Unknown API path: " + uri);
        }
        if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            throw new TestRailData.ApiError(401,
                    "Authentication failed: invalid or missing user/password or session cookie.");
        }
        String[] parts = query.substring(API_PREFIX.length()).split("&");
        List<String> segments = Arrays.asList(parts[0].split("/"));
        Map<String, String> params = new HashMap<>();
        for (int i = 1; i < parts.length; i++) {
            String[] pair = parts[i].split("=", 2);
            params.put(decode(pair[0]), pair.length > 1 ? decode(pair[1]) : "");
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8);
        JsonObject json = text.isBlank() || String.valueOf(contentType).startsWith("multipart/") ? new JsonObject()
                : JsonParser.parseString(text).getAsJsonObject();
        TestRailData.Call call = new TestRailData.Call(segments.get(0), segments.subList(1, segments.size()), params,
                json, body);
        synchronized (data) {
            return data.call(call).deepCopy();
        }
    }

    private boolean authorized(String header) {
        try {
            // Only this one user and password pass, unlike TestRail, which also accepts a user's
            // API key in place of the password.
            return header != null && header.startsWith("Basic ") && credentials.equals(
                    new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}

// Stand-in for the cloud palm server (the app's CloudPalmApi): keeps registered users with their
// 22528-byte enrolment templates and mnemonics in memory, and authenticates a 4096-byte palm feature
// against each template's traditional part (bytes 2048..6143) by mean absolute difference of unsigned
// bytes, confidence = max(0, 100 - meanAbsDiff * 40 / PalmScannerStandIn.MATCH): on the scale of the local match,
// so that the app's threshold of 60 falls where the scanner's own rule draws the line. Listens on 127.0.0.1.
//   mvn -q test-compile exec:java -Dexec.mainClass=com.brilario.stubs.CloudPalmServer -Dexec.args="--port 8080"
package com.brilario.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class CloudPalmServer {
    static final int TEMPLATE_SIZE = 22528, FEATURE_FROM = 2048, FEATURE_SIZE = 4096;

    private record Stored(JsonObject info, byte[] template, String mnemonic) { }

    private final Gson gson = new Gson();
    private final Map<String, Stored> users = new LinkedHashMap<>();
    private final HttpServer server;

    private CloudPalmServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static CloudPalmServer start(int port) throws IOException { return new CloudPalmServer(port); }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws Exception {
        int port = 8080;
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
        CloudPalmServer s = start(port);
        System.out.println("Cloud palm server stand-in on http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+$", ""), method = ex.getRequestMethod();
        String userId = path.startsWith("/api/users/") ? path.substring("/api/users/".length()) : null;
        try {
            if (method.equals("POST") && path.equals("/api/register")) reply(ex, 200, register(body(ex)));
            else if (method.equals("POST") && path.equals("/api/authenticate")) reply(ex, 200, authenticate(body(ex)));
            else if (method.equals("GET") && path.equals("/api/users")) reply(ex, 200, listUsers());
            else if (method.equals("GET") && userId != null) {
                Stored user = users.get(userId);
                reply(ex, user != null ? 200 : 404, user != null ? user.info() : result(false, "User " + userId + " not found"));
            }
            else if (method.equals("DELETE") && userId != null) deleteUser(ex, userId);
            else if (method.equals("GET") && path.equals("/api/health")) {
                JsonObject health = new JsonObject();
                health.addProperty("status", "ok");
                health.addProperty("timestamp", Instant.now().toString());
                reply(ex, 200, health);
            } else reply(ex, 404, result(false, "Not found: " + method + " " + path));
        } catch (RuntimeException e) {
            reply(ex, 400, result(false, "Bad request: " + e.getMessage()));
        }
    }

    private JsonObject register(JsonObject req) {
        String userId = req.get("userId").getAsString();
        if (users.containsKey(userId)) return result(false, "User " + userId + " is already registered");
        byte[] template = Base64.getDecoder().decode(req.get("template").getAsString());
        if (template.length != TEMPLATE_SIZE) return result(false, "Template must be " + TEMPLATE_SIZE + " bytes, got " + template.length);
        long now = System.currentTimeMillis();
        JsonObject info = new JsonObject();
        info.addProperty("userId", userId);
        info.addProperty("palmId", "palm_" + UUID.randomUUID());
        for (String key : new String[] {"name", "phone", "walletAddress", "walletAddressHex", "networkType"}) {
            if (req.has(key) && !req.get(key).isJsonNull()) info.addProperty(key, req.get(key).getAsString());
        }
        info.addProperty("createdAt", now);
        info.addProperty("updatedAt", now);
        info.addProperty("enrolledAt", Instant.ofEpochMilli(now).toString());
        users.put(userId, new Stored(info, template, req.get("mnemonic").getAsString()));
        JsonObject res = result(true, "User " + userId + " registered");
        res.add("palmId", info.get("palmId"));
        res.add("user", info);
        return res;
    }

    private JsonObject authenticate(JsonObject req) {
        byte[] feature = Base64.getDecoder().decode(req.get("palmTemplateBase64").getAsString());
        if (feature.length != FEATURE_SIZE) return result(false, "Feature must be " + FEATURE_SIZE + " bytes, got " + feature.length);
        int threshold = req.get("threshold").getAsInt();
        Stored best = null;
        double bestConfidence = -1;
        for (Stored user : users.values()) {
            double diff = PalmScannerStandIn.meanAbsDiff(feature, 0, user.template(), FEATURE_FROM, FEATURE_SIZE);
            double confidence = Math.max(0, 100 - diff * 40 / PalmScannerStandIn.MATCH);
            if (confidence > bestConfidence) { best = user; bestConfidence = confidence; }
        }
        if (best == null || bestConfidence < threshold) {
            return result(false, "No matching palm found (best confidence " + Math.max(0, bestConfidence) + ", threshold " + threshold + ")");
        }
        JsonObject res = result(true, "Palm matched");
        res.add("palmId", best.info().get("palmId"));
        res.add("user", best.info());
        res.addProperty("confidence", bestConfidence);
        res.addProperty("mnemonic", best.mnemonic());
        return res;
    }

    private JsonObject listUsers() {
        JsonArray list = new JsonArray();
        users.values().forEach(u -> list.add(u.info()));
        JsonObject res = result(true, list.size() + " users");
        res.addProperty("count", list.size());
        res.add("users", list);
        return res;
    }

    private void deleteUser(HttpExchange ex, String userId) throws IOException {
        boolean deleted = users.remove(userId) != null;
        JsonObject res = result(deleted, deleted ? "User " + userId + " deleted" : "User " + userId + " not found");
        res.addProperty("deleted", deleted);
        reply(ex, deleted ? 200 : 404, res);
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject res = new JsonObject();
        res.addProperty("success", success);
        res.addProperty("message", message);
        return res;
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            return gson.fromJson(in, JsonObject.class);
        }
    }

    private void reply(HttpExchange ex, int status, JsonObject json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}

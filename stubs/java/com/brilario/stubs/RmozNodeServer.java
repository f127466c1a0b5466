// Stand-in for an RMOZ node's HTTP API (the part RmozManager uses): health, account balance and nonce,
// submitting Ed25519-signed transactions (signature, sender key, nonce and balance checked) and their status.
// Ledger in memory, funded only through --fund ADDRESS=AMOUNT or credit(); listens on 127.0.0.1.
// Command line: RmozNodeServer [--port 8081] [--fund RMZ1...=5000000]...
package com.brilario.stubs;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.i2p.crypto.eddsa.EdDSAEngine;
import net.i2p.crypto.eddsa.EdDSAPublicKey;
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable;
import net.i2p.crypto.eddsa.spec.EdDSAPublicKeySpec;
import org.bouncycastle.crypto.digests.Blake3Digest;

public final class RmozNodeServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    /** Serialises the signed part of a transaction as the app does: sorted keys, no nulls. */
    private static final ObjectMapper CANONICAL = new ObjectMapper()
            .configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true)
            .configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);
    private static final String BECH32 = "QPZRY9X8GF2TVDW0S3JN54KHCE6MUA7L";
    private static final HexFormat HEX = HexFormat.of();

    private final HttpServer server;
    private final Map<String, Long> balances = new HashMap<>();
    private final Map<String, Long> nonces = new HashMap<>();
    private final Set<String> confirmed = new HashSet<>();

    private RmozNodeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/health", ex -> reply(ex, 200, Map.of("status", "ok")));
        server.createContext("/api/v1/accounts/", this::account);
        server.createContext("/api/v1/transactions", this::transactions);
        server.start();
    }

    /** Starts a node on 127.0.0.1:port (0 for a free port). */
    public static RmozNodeServer start(int port) throws IOException {
        return new RmozNodeServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void credit(String address, long amount) {
        balances.merge(address.toUpperCase(), amount, Long::sum);
    }

    public synchronized long balance(String address) {
        return balances.getOrDefault(address.toUpperCase(), 0L);
    }

    public void stop() {
        server.stop(0);
    }

    private void account(HttpExchange ex) throws IOException {
        String address = ex.getRequestURI().getPath().substring("/api/v1/accounts/".length()).toUpperCase();
        Map<String, Object> body = new LinkedHashMap<>();
        synchronized (this) {
            body.put("address", address);
            body.put("balance", balances.getOrDefault(address, 0L));
            body.put("nonce", nonces.getOrDefault(address, 0L));
        }
        reply(ex, 200, body);
    }

    private void transactions(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/api/v1/transactions/") && ex.getRequestMethod().equals("GET")) {
            String hash = path.substring("/api/v1/transactions/".length());
            boolean known;
            synchronized (this) { known = confirmed.contains(hash); }
            if (known) {
                reply(ex, 200, Map.of("tx_hash", hash, "status", "confirmed", "confirmed", true));
            } else {
                reply(ex, 404, Map.of("error", "unknown transaction"));
            }
        } else if (path.equals("/api/v1/transactions") && ex.getRequestMethod().equals("POST")) {
            try {
                reply(ex, 200, Map.of("success", true, "tx_hash", submit(ex.getRequestBody().readAllBytes())));
            } catch (Exception e) {
                reply(ex, 400, Map.of("success", false, "error", String.valueOf(e.getMessage())));
            }
        } else {
            reply(ex, 404, Map.of("error", "not found"));
        }
    }

    /** Checks and applies a signed transaction; returns its hash or throws with the reason it is refused. */
    @SuppressWarnings("unchecked")
    private String submit(byte[] body) throws Exception {
        Map<String, Object> tx = JSON.readValue(body, LinkedHashMap.class);
        String signature = (String) tx.remove("signature");
        Object sentHash = tx.remove("tx_hash");
        byte[] canonical = CANONICAL.writeValueAsBytes(tx);
        byte[] publicKey = HEX.parseHex((String) tx.get("public_key"));
        byte[] sig = HEX.parseHex(signature == null ? "" : signature);

        EdDSAEngine engine = new EdDSAEngine(MessageDigest.getInstance("SHA-512"));
        engine.initVerify(new EdDSAPublicKey(
                new EdDSAPublicKeySpec(publicKey, EdDSANamedCurveTable.getByName("Ed25519"))));
        engine.update(canonical);
        if (sig.length != 64 || !engine.verify(sig)) throw new IllegalArgumentException("bad signature");

        String from = ((String) tx.get("from")).toUpperCase();
        String to = ((String) tx.get("to")).toUpperCase();
        if (!from.equals(address(publicKey))) throw new IllegalArgumentException("public key does not own " + from);
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(canonical);
        String hash = HEX.formatHex(sha256.digest(sig));
        if (sentHash != null && !hash.equals(sentHash)) throw new IllegalArgumentException("tx_hash mismatch");

        long amount = ((Number) tx.get("amount")).longValue();
        long fee = ((Number) tx.get("fee")).longValue();
        long nonce = ((Number) tx.get("nonce")).longValue();
        if (amount <= 0 || fee < 0) throw new IllegalArgumentException("invalid amount");
        synchronized (this) {
            long expected = nonces.getOrDefault(from, 0L) + 1;
            if (nonce != expected) throw new IllegalArgumentException("bad nonce: expected " + expected + ", got " + nonce);
            long balance = balances.getOrDefault(from, 0L);
            if (balance < amount + fee) {
                throw new IllegalArgumentException("insufficient balance: " + balance + " < " + (amount + fee));
            }
            balances.put(from, balance - amount - fee);
            balances.merge(to, amount, Long::sum);
            nonces.put(from, nonce);
            confirmed.add(hash);
        }
        return hash;
    }

    /** The RMZ1 address of an Ed25519 public key: version 0x02 + BLAKE3(key)[0..20], in 5-bit groups. */
    private static String address(byte[] publicKey) {
        Blake3Digest blake3 = new Blake3Digest(256);
        blake3.update(publicKey, 0, publicKey.length);
        byte[] hash = new byte[32];
        blake3.doFinal(hash, 0);
        byte[] payload = new byte[21];
        payload[0] = 0x02;
        System.arraycopy(hash, 0, payload, 1, 20);
        StringBuilder sb = new StringBuilder("RMZ1");
        int acc = 0, bits = 0;
        for (byte b : payload) {
            acc = (acc << 8) | (b & 0xFF);
            bits += 8;
            while (bits >= 5) {
                bits -= 5;
                sb.append(BECH32.charAt((acc >> bits) & 31));
            }
        }
        if (bits > 0) sb.append(BECH32.charAt((acc << (5 - bits)) & 31));
        return sb.toString();
    }

    private static void reply(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 8081;
        Map<String, Long> funds = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--fund")) {
                String[] kv = args[++i].split("=", 2);
                funds.merge(kv[0], Long.parseLong(kv[1]), Long::sum);
            } else {
                throw new IllegalArgumentException("usage: RmozNodeServer [--port N] [--fund ADDRESS=AMOUNT]...");
            }
        }
        RmozNodeServer node = start(port);
        funds.forEach(node::credit);
        System.out.println("RMOZ node stand-in on http://127.0.0.1:" + node.port() + ", funded " + funds.keySet());
        Thread.currentThread().join();
    }
}

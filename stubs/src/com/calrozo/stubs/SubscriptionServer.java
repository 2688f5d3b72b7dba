// Stand-in for the subscriptions server (not served): on /subscriptions it answers every
// syncSubscription as a server that checked the purchase and found it not verified
// (verificationStatus 2). Loopback only. Run: java com.calrozo.stubs.SubscriptionServer [port]
package com.calrozo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SubscriptionServer {
    public static final int DEFAULT_PORT = 18081;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    /** Starts on 127.0.0.1:port (0 = any free port); the caller stops it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/subscriptions", SubscriptionServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String purchase = params.getOrDefault("subscription", "").trim();
        String answer;
        if (!"syncSubscription".equals(params.get("action")) || params.get("hash") == null || !purchase.startsWith("{\"")) {
            answer = "{\"error\":{\"code\":1,\"message\":\"Bad request\"}}";
        } else {
            answer = "{\"data\":{\"subscription\":" + purchase.substring(0, purchase.lastIndexOf('}'))
                    + ",\"cancellationReason\":0,\"expirationIntent\":0,\"cancellationDate\":0,\"autoRenewStatus\":0"
                    + ",\"verificationStatus\":2,\"purchasePlatform\":\"google\"}}}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}

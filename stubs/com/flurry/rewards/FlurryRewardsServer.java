package com.flurry.rewards;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the Flurry rewards web API, which can't be had here: a small HTTP server on a
 * free loopback port. GET /rewards/Installs answers with an installTimestamp element for each
 * install that it holds for the request's apiKey and UDID; the JDK's server adds the Date header.
 * The system property flurry.rewards.url points FlurryRewardAPI at url().
 */
public class FlurryRewardsServer {

    private final HttpServer server;
    private final Map<String, List<Long>> installs = new HashMap<String, List<Long>>();

    public FlurryRewardsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rewards/Installs", this::answer);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/rewards/Installs";
    }

    public synchronized void addInstall(String apiKey, String udid, long timestamp) {
        installs.computeIfAbsent(apiKey + "/" + udid, k -> new ArrayList<Long>()).add(timestamp);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><installs>");
        synchronized (this) {
            for (long timestamp : installs.getOrDefault(query.get("apiKey") + "/" + query.get("UDID"),
                    new ArrayList<Long>())) {
                xml.append("<install><installTimestamp>").append(timestamp)
                        .append("</installTimestamp></install>");
            }
        }
        byte[] body = xml.append("</installs>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * Runs a loopback HTTP server whose handlers append to the two lists, which callers may read from
 * other threads. The constructor starts the server, getUrl gives its base address, and stop ends
 * it at once. An unreadable auction body answers 400 with the exception message.
 */
package com.beldedor.ads.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad server, on 127.0.0.1 at a free port. POST /auction with {"ids":[...]} answers
 * {"d":[...]} with the ids ranked last-posted first and keeps that answer in {@link #rankings}; GET /track keeps
 * each event's query in {@link #events}.
 */
public class StubAdServer {

    public final List<String> events = new CopyOnWriteArrayList<>();
    public final List<JSONArray> rankings = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public StubAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/auction", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONArray ids = new JSONObject(read(exchange.getRequestBody())).getJSONArray("ids");
                    JSONArray ranked = new JSONArray();
                    for (int i = ids.length() - 1; i >= 0; i--) {
                        ranked.put(ids.getString(i));
                    }
                    rankings.add(ranked);
                    answer(exchange, 200, new JSONObject().put("d", ranked).toString());
                } catch (Exception e) {
                    answer(exchange, 400, String.valueOf(e.getMessage()));
                }
            }
        });
        server.createContext("/track", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                events.add(exchange.getRequestURI().getRawQuery());
                answer(exchange, 200, "");
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

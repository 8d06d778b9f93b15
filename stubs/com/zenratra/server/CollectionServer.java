/*
 * Stands in for the data agent's collection server (the endpoints that EventDataManager.eventUrl
 * and userUrl name), which can't be had here: a JDK HTTP server on loopback. It takes the batches as
 * DBManager posts them (a JSON array of events, or one user row; plain, or gzip then Base64 in the
 * agent's encode mode), keeps them, applies each user row to the profile of its device, and answers
 * 200; a body it can't read gets 400, another path 404.
 */
package com.zenratra.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class CollectionServer {
    public static final String EVENT_PATH = "/track/v1/event/";
    public static final String USER_PATH = "/track/v1/user/";

    /** The event batches received, in order. */
    public final List<JSONArray> eventBatches = new CopyOnWriteArrayList<>();
    /** The user rows received, in order. */
    public final List<JSONObject> userRows = new CopyOnWriteArrayList<>();
    /** User properties by device id (__did), after the user_set, user_setonce and user_add rows. */
    public final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();

    private final HttpServer server;

    public CollectionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL of a path on this server, e.g. url(EVENT_PATH) for EventDataManager.eventUrl. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
            } else if (EVENT_PATH.equals(path)) {
                eventBatches.add(new JSONArray(decode(exchange.getRequestBody().readAllBytes())));
            } else if (USER_PATH.equals(path)) {
                JSONObject row = new JSONObject(decode(exchange.getRequestBody().readAllBytes()));
                apply(row);
                userRows.add(row);
            } else {
                code = 404;
            }
        } catch (JSONException | IOException | IllegalArgumentException e) {
            code = 400;
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    private void apply(JSONObject row) throws JSONException {
        String type = row.getString("__data_type");
        JSONObject props = row.getJSONObject("props");
        JSONObject profile = profiles.computeIfAbsent(row.getString("__did"), did -> new JSONObject());
        for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if ("user_set".equals(type)) {
                profile.put(key, props.get(key));
            } else if ("user_setonce".equals(type)) {
                if (!profile.has(key)) {
                    profile.put(key, props.get(key));
                }
            } else if ("user_add".equals(type)) {
                profile.put(key, profile.optDouble(key, 0) + props.getDouble(key));
            } else {
                throw new JSONException("unknown __data_type " + type);
            }
        }
    }

    /** A body that is not JSON text comes gzipped and Base64-coded. */
    private static String decode(byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("[") || text.startsWith("{")) {
            return text;
        }
        return new String(new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text))).readAllBytes(),
                StandardCharsets.UTF_8);
    }
}

/*
 * Sends HTTP requests through HttpURLConnection on a cached pool of daemon threads and calls the
 * callback on that same pool thread. get and the map-header post build a Request and pass through
 * call, which turns any non-200 result into an IOException for Callback. The JSON post instead
 * hands the whole Response to XCallback. execute does the blocking work and folds I/O failures
 * into the Response it returns rather than throwing them.
 */
package com.zenratra.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP calls of the data agent. Each runs on a pool thread, which also calls the callback.
 */
public class HttpUtils {

    /**
     * Applies to both connecting and reading, so one request can wait about 30 seconds in all
     * before it fails.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * A cached pool adds a thread for each concurrent request and reuses idle ones. Daemon threads
     * don't keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "dataacqu-http");
        thread.setDaemon(true);
        return thread;
    });

    public static void get(String url, Callback callback) {
        call(new Request(url, "GET", null, null), callback);
    }

    public static void post(String url, Map<String, String> headers, String body, Callback callback) {
        call(new Request(url, "POST", headers, body), callback);
    }

    /**
     * Always sends JSON with a UTF-8 content type, and callers can't add other headers here.
     */
    public static void post(String url, String body, final XCallback callback) {
        final Request request = new Request(url, "POST",
                Collections.singletonMap("content-type", "application/json;charset=UTF-8"), body);
        // Kept apart from call because XCallback's failure receives the Response, with its status
        // and any error body, instead of an IOException.
        executor.execute(() -> {
            Response response = execute(request);
            if (response.responseCode == HttpURLConnection.HTTP_OK) {
                callback.onResponse(response);
            } else {
                callback.onFailure(response, response.errorCode, response.errorMsg);
            }
        });
    }

    private static void call(final Request request, final Callback callback) {
        executor.execute(() -> {
            Response response = execute(request);
            if (response.responseCode == HttpURLConnection.HTTP_OK) {
                callback.onResponse(response);
            } else {
                // Only the message reaches Callback here: "HTTP 404 Not Found", for example, or
                // the text of the I/O error.
                callback.onFailure(request, new IOException(response.errorMsg));
            }
        });
    }

    private static Response execute(Request request) {
        Response response = new Response();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.method);
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.body != null) {
                // setDoOutput must come before getOutputStream. Requests with no body, such as
                // get, skip this step and send nothing.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Sends the request if that hasn't happened yet and blocks until the status line
            // arrives.
            response.responseCode = connection.getResponseCode();
            // getInputStream throws for a status of 400 or more, so the error stream is read
            // instead. When there is no body, that stream can be null, leaving responseContent
            // empty.
            InputStream in = response.responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                response.responseContent = readAll(in);
            }
            // Any status but 200 counts as a failure for the callbacks, including other 2xx codes
            // such as 204.
            if (response.responseCode != HttpURLConnection.HTTP_OK) {
                response.errorCode = response.responseCode;
                response.errorMsg = "HTTP " + response.responseCode + " " + connection.getResponseMessage();
            }
        } catch (IOException e) {
            // -1 marks a failure with no HTTP status, such as a timeout or an unknown host, and it
            // can never equal 200.
            response.responseCode = -1;
            response.errorCode = -1;
            response.errorMsg = e.toString();
        } finally {
            if (connection != null) {
                // Releases the connection after each request; by this point the body has been
                // copied into memory.
                connection.disconnect();
            }
        }
        return response;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Try-with-resources closes the stream passed in, even when a read fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}

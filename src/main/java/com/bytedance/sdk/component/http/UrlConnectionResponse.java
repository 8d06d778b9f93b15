/*
 * Exposes an open HttpURLConnection as a Response2 and reads the status, message and headers from
 * it on demand. body() wraps the connection's input stream anew on each call. close() closes that
 * body, which also disconnects, or disconnects directly when no body can be opened. The protocol
 * is fixed at HTTP/1.1, and both timestamps are 0.
 */
package com.bytedance.sdk.component.http;

import android.text.TextUtils;

import com.bytedance.sdk.component.http.Headers;
import com.bytedance.sdk.component.http.Protocol;
import com.bytedance.sdk.component.http.Request;
import com.bytedance.sdk.component.http.Response2;
import com.bytedance.sdk.component.http.ResponseBody;
import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UrlConnectionResponse extends Response2 {

    HttpURLConnection connection;
    Request request;

    public UrlConnectionResponse(HttpURLConnection connection, Request request) {
        this.connection = connection;
        this.request = request;
    }


    public String headerField(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public int code() {
        try {
            // Any failure while reading the status gives -1, so isSuccessful() reports false
            // instead of throwing.
            return PangleNetworkBridge.httpUrlConnectionGetResponseCode(connection);
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public String message() throws IOException {
        return connection.getResponseMessage();
    }

    @Override
    public Protocol protocol() {
        return Protocol.HTTP_1_1;
    }

    @Override
    public boolean isSuccessful() {
        // Only statuses 200 through 299 count: 204 is a success, 304 is not.
        return code() >= 200 && code() < 300;
    }

    @Override
    public void close() {
        try {
            // body() opens a new stream wrapper each time, so close() releases the connection even
            // if the caller never asked for a body.
            ResponseBody responseBody = body();
            if (responseBody != null) {
                responseBody.close();
            } else {
                PangleNetworkBridge.httpUrlConnectionDisconnect(connection);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public long sentRequestAtMillis() {
        return 0;
    }

    @Override
    public long receivedResponseAtMillis() {
        return 0;
    }

    @Override
    public String header(String header, String defaultValue) {
        // Returns the default for a missing or an empty value, so an empty header cannot be told
        // apart from an absent one.
        if (!TextUtils.isEmpty(headerField(header))) {
            return headerField(header);
        }
        return defaultValue;
    }

    @Override
    public Headers headers() {
        // Headers are flattened as name, value, name, value; a name with two values appears twice,
        // for example [Set-Cookie, a, Set-Cookie, b].
        List<String> headerList = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            for (String value : entry.getValue()) {
                // For a 206 partial response, the Content-Range entries are left out.
                if ("Content-Range".equalsIgnoreCase(entry.getKey()) && code() == 206) {
                } else {
                    headerList.add(entry.getKey());
                    headerList.add(value);
                }
            }
        }
        return new Headers(headerList.toArray(new String[headerList.size()]));
    }

    @Override
    public ResponseBody body() {
        try {
            return new UrlConnectionResponseBody(connection);
        } catch (Exception e) {
            // If opening the input stream throws, the body is null.
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("");

        return stringBuilder.toString();
    }

}

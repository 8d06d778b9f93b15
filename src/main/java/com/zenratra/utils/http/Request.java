/*
 * Describes one HTTP call as final fields; a null headers map or body means none are sent.
 */
package com.zenratra.utils.http;

import java.util.Map;

public class Request {
    public final String url;
    public final String method;
    public final Map<String, String> headers;
    public final String body;

    /**
     * Package-private, so only code in this package can build a Request.
     */
    Request(String url, String method, Map<String, String> headers, String body) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
    }
}

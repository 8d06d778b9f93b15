/*
 * Describes one HTTP request as a method, URL, multi-valued headers, body, tag and cache control,
 * built through the nested Builder. build() returns an anonymous Request whose accessors read the
 * builder's fields each time they are called, so changes made to the builder after build() show up
 * in the built request. newBuilder() reuses the same header map. DefaultClient.newCall stores the
 * client config in the public config field, and RealCall reads the timeouts and interceptors from
 * it.
 */
package com.bytedance.sdk.component.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Request {
    /**
     * Set by setConfig; when it is null, RealCall runs no interceptors and sets no timeouts.
     */
    public ClientConfig config;


    public abstract String method();

    public abstract HttpUrl url();

    public abstract Map<String, List<String>> headers();

    public abstract RequestBody body();

    public abstract Object tag();

    public abstract CacheControl cacheControl();

    public Builder newBuilder() {
        return new Builder(this);
    }

    public void setConfig(ClientConfig clientConfig) {
        this.config = clientConfig;
    }


    public static class Builder {
        HttpUrl url;
        String method;
        Map<String, List<String>> headers;
        Object tag;
        RequestBody body;
        CacheControl cacheControl;

        /**
         * Method and body stay null until get() or post(); a request without a method is sent as
         * GET.
         */
        public Builder() {
            headers = new HashMap<>();
        }

        public Builder url(HttpUrl url) {
            this.url = url;
            return this;
        }

        public Builder get() {
            return setMethod("GET", null);
        }

        /**
         * The method and the body are always set together, so get() clears any body set by an
         * earlier post().
         */
        private Builder setMethod(String method, RequestBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        /**
         * Same as addHeader: it appends and does not replace an earlier value for the same name.
         */
        public Builder header(String name, String value) {
            return addHeader(name, value);
        }

        public Builder cacheControl(CacheControl cacheControl) {
            this.cacheControl = cacheControl;
            return this;
        }

        public Builder post(RequestBody requestBody) {
            return setMethod("POST", requestBody);
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Names are case-sensitive map keys; header("A", "1") followed by header("A", "2") gives
         * {A: [1, 2]}.
         */
        public Builder addHeader(String name, String value) {
            if (!headers.containsKey(name)) {
                headers.put(name, new ArrayList<>());
            }
            headers.get(name).add(value);
            return this;
        }

        public Request build() {
            return new Request() {
                @Override
                public String method() {
                    return method;
                }

                @Override
                public HttpUrl url() {
                    return url;
                }

                @Override
                public Map headers() {
                    return headers;
                }

                @Override
                public RequestBody body() {
                    return body;
                }

                @Override
                public Object tag() {
                    return tag;
                }

                @Override
                public CacheControl cacheControl() {
                    return cacheControl;
                }

                // Always returns an empty string, so logging a request shows nothing.
                @Override
                public String toString() {
                    StringBuilder sb = new StringBuilder();
                    sb.append("");
                    return sb.toString();
                }
            };
        }

        public Builder url(String url) {
            return url(HttpUrl.parse(url));
        }

        /**
         * Takes the request's header map itself, so addHeader on the new builder also changes the
         * original request.
         */
        Builder(Request request) {
            this.url = request.url();
            this.method = request.method();
            this.headers = request.headers();
            this.tag = request.tag();
            this.body = request.body();
            this.cacheControl = request.cacheControl();
        }
    }

}

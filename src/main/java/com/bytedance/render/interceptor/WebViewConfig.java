/*
 * Carries the settings for one render: the target url and headers, a timeout, the RenderHandler
 * that interceptors report lifecycle events to, sizes, a delay and assorted metadata. It is built
 * through the nested WebViewConfigBuilder, and its constructor copies each builder field. Because
 * the config has no setters, its fields do not change after construction, though the objects they
 * refer to still can.
 */
package com.bytedance.render.interceptor;

import java.util.Map;

import org.json.JSONObject;

/**
 * WebView 渲染信息
 */
public class WebViewConfig {

    private String url;

    private Map<String, String> headers;

    /**
     * Interceptors call methods on this handler at each render stage, so the builder must be given
     * one through setHandler before a render starts.
     */
    private RenderHandler handler;

    /**
     * Milliseconds, read by TimeoutRenderInterceptor. A negative value fails the render with code
     * 107 at once; the default of 0 still starts the render, with a zero-length timer.
     */
    private int timeout;

    private boolean strict;

    private long delayMillis;

    private int height;

    private String tag;

    private String assetPath;

    private String bridgeName;

    private boolean enabled;

    private JSONObject json;

    private int width;


    private String fallbackUrl;

    private String cacheKey;

    private int retryCount;


    private int maxSize;

    private int priority;

    private String alias;

    public WebViewConfig(WebViewConfigBuilder builder) {
        // The json object and headers map are assigned by reference, so changes made to them after
        // build are visible through the config.
        this.json = builder.json;
        this.url = builder.url;
        this.handler = builder.handler;
        this.timeout = builder.timeout;
        this.tag = builder.tag;
        this.assetPath = builder.assetPath;
        this.bridgeName = builder.bridgeName;
        this.enabled = builder.enabled;
        this.width = builder.width;
        this.delayMillis = builder.delayMillis;
        this.retryCount = builder.retryCount;
        this.cacheKey = builder.cacheKey;
        this.headers = builder.headers;
        this.height = builder.height;
        this.strict = builder.strict;
        this.fallbackUrl = builder.fallbackUrl;
        // maxSize, priority, alias and cacheKey have no setter on the builder, so they always
        // carry the builder defaults of 0 or null.
        this.maxSize = builder.maxSize;
        this.priority = builder.priority;
        this.alias = builder.alias;

    }


    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getPriority() {
        return priority;
    }

    public JSONObject getJson() {
        return json;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public RenderHandler getHandler() {
        return handler;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }


    public boolean isStrict() {
        return strict;
    }

    public int getTimeout() {
        return timeout;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    /**
     * Each setter stores one value and returns the same builder for chaining. Values that are
     * never set stay at the Java defaults of 0, false or null.
     */
    public static final class WebViewConfigBuilder {
        private String url;

        private RenderHandler handler;

        private int retryCount;

        private int timeout;

        private boolean strict;

        private long delayMillis;

        private int height;

        private String tag;

        private String assetPath;

        private String bridgeName;

        private boolean enabled;

        private JSONObject json;

        private Map<String, String> headers;

        private String fallbackUrl;

        private int width;


        private int priority;

        private String alias;

        private String cacheKey;

        private int maxSize;


        public WebViewConfigBuilder setWidth(int width) {
            this.width = width;
            return this;
        }


        public WebViewConfigBuilder setJson(JSONObject json) {
            this.json = json;
            return this;
        }

        public WebViewConfigBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public WebViewConfigBuilder setStrict(boolean strict) {
            this.strict = strict;
            return this;
        }

        public WebViewConfigBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public WebViewConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public WebViewConfigBuilder setHandler(RenderHandler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs that share the same json and headers references.
         */
        public WebViewConfig build() {
            return new WebViewConfig(this);
        }

        public WebViewConfigBuilder setDelayMillis(long delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }

        public WebViewConfigBuilder setHeight(int height) {
            this.height = height;
            return this;
        }


        public WebViewConfigBuilder setBridgeName(String bridgeName) {
            this.bridgeName = bridgeName;
            return this;
        }


        public WebViewConfigBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public WebViewConfigBuilder setFallbackUrl(String fallbackUrl) {
            this.fallbackUrl = fallbackUrl;
            return this;
        }

        public WebViewConfigBuilder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }


        public WebViewConfigBuilder setAssetPath(String assetPath) {
            this.assetPath = assetPath;
            return this;
        }


        public WebViewConfigBuilder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }
    }
}

package com.bytedance.sdk.component.http;

public class RequestFactory {

    /**
     * Creates the default client from the given builder.
     */
    public static ClientConfig newRequest(ClientConfig.Builder builder) {
        // Every call creates a new client from the builder's current settings.
        return new RequestImpls.DefaultClient(builder);
    }
}

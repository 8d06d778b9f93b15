/*
 * Pairs a media type with string content; RealCall writes the content for POST, PUT and PATCH, and
 * uses the media type as Content-Type when no such header is set.
 */
package com.bytedance.sdk.component.http;

public class RequestBody {
    public MediaType contentType;
    public String content;

    public RequestBody(MediaType contentType, String content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static RequestBody create(MediaType json, String params) {
        return new RequestBody(json, params);
    }
}

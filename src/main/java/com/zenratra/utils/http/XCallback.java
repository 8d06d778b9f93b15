package com.zenratra.utils.http;

/**
 * onResponse for status 200, onFailure with the response for anything else.
 */
public interface XCallback {
    void onResponse(Response response);

    void onFailure(Response response, int errorCode, String errorMsg);
}

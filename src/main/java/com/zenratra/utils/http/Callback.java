package com.zenratra.utils.http;

import java.io.IOException;

/**
 * onResponse for status 200, onFailure for any other status or an I/O error.
 */
public interface Callback {
    void onResponse(Response response);

    void onFailure(Request request, IOException e);
}

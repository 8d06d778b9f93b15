/*
 * Abstract HTTP response whose connection is released with close(); UrlConnectionResponse
 * implements it over HttpURLConnection, where header(name, default) returns the default for a
 * missing or empty header.
 */
package com.bytedance.sdk.component.http;

import java.io.Closeable;
import java.io.IOException;

public abstract class Response2 implements Closeable {

    public abstract int code();

    public abstract String message() throws IOException;

    public abstract Protocol protocol();

    public abstract void close();

    public abstract boolean isSuccessful();

    public abstract ResponseBody body();

    public abstract long sentRequestAtMillis();

    public abstract long receivedResponseAtMillis();

    public abstract String header(String str, String str2);

    public abstract Headers headers();
}

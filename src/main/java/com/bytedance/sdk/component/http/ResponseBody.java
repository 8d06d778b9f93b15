/*
 * Abstract response body that offers its content as a stream, as text or as bytes, along with its
 * length, and that can be closed.
 */
package com.bytedance.sdk.component.http;

import java.io.Closeable;
import java.io.InputStream;

public abstract class ResponseBody implements Closeable {
    public abstract long contentLength();

    public abstract InputStream byteStream();

    public abstract String string();

    public abstract void close();

    public abstract byte[] bytes();
}

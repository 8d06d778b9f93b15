/*
 * Wraps a connection's input stream so that closing the stream also disconnects the
 * HttpURLConnection it came from. While the stream is open, each method forwards to the wrapped
 * stream. close() sets both references to null, and after that reads return -1, available and skip
 * return 0, mark and reset do nothing, and markSupported returns false. UrlConnectionResponseBody
 * builds one of these per body and hands it out from byteStream().
 */
package com.bytedance.sdk.component.http;

import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ConnectionInputStream extends InputStream {

    InputStream inputStream;
    HttpURLConnection connection;

    /**
     * Either argument may be null, because every method checks before use.
     */
    public ConnectionInputStream(InputStream inputStream, HttpURLConnection connection) {
        this.inputStream = inputStream;
        this.connection = connection;
    }

    @Override
    public int available() throws IOException {
        if (inputStream != null) {
            return inputStream.available();
        }
        return 0;
    }

    @Override
    public void close() throws IOException {
        // The stream is closed first and the connection disconnected second, and each reference is
        // then set to null, so further close() calls do nothing more.
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
        if (connection != null) {
            PangleNetworkBridge.httpUrlConnectionDisconnect(connection);
            connection = null;
        }
    }

    @Override
    public synchronized void mark(int readLimit) {
        if (inputStream != null) {
            inputStream.mark(readLimit);
        }
    }

    @Override
    public boolean markSupported() {
        if (inputStream != null) {
            return inputStream.markSupported();
        }
        return false;
    }

    @Override
    public int read() throws IOException {
        if (inputStream != null) {
            return inputStream.read();
        }
        // After close this returns -1, so a byte-by-byte loop that waits for -1 ends.
        return -1;
    }

    @Override
    public void reset() throws IOException {
        if (inputStream != null) {
            inputStream.reset();
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if (inputStream != null) {
            return inputStream.skip(byteCount);
        }
        return 0;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if (inputStream != null) {
            return inputStream.read(buffer);
        }
        // This returns -1 once closed, so bytes() ends if the stream was already closed.
        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        if (inputStream != null) {
            return inputStream.read(buffer, offset, byteCount);
        }
        return -1;
    }
}

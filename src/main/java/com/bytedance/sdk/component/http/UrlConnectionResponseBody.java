/*
 * Reads an HttpURLConnection response through a ConnectionInputStream that the constructor opens
 * at once, so creating the body can throw IOException. string() reads the whole stream as text and
 * then closes the body, while bytes() reads the whole stream but leaves it open. Both return an
 * empty result on any exception. close() closes the stream and disconnects.
 */
package com.bytedance.sdk.component.http;

import com.bytedance.sdk.component.http.ResponseBody;
import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class UrlConnectionResponseBody extends ResponseBody {

    HttpURLConnection connection;
    InputStream inputStream;

    UrlConnectionResponseBody(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.inputStream = new ConnectionInputStream(PangleNetworkBridge.urlConnectionGetInputStream(connection), connection);
    }

    @Override
    public void close() {
        try {
            this.inputStream.close();
            // The wrapper's close() has already disconnected, so this extra disconnect repeats
            // that step; exceptions from either call are ignored.
            PangleNetworkBridge.httpUrlConnectionDisconnect(connection);
        } catch (Exception e) {
        }
    }

    @Override
    public long contentLength() {
        try {
            // getContentLength gives -1 when the length is unknown; 0 is returned only when the
            // call throws.
            return connection.getContentLength();
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public InputStream byteStream() {
        return this.inputStream;
    }

    @Override
    public String string() {
        try {
            // InputStreamReader with no charset uses the platform default; readLine drops each
            // line ending and a newline is added after every line, so a\r\nb becomes a\nb\n.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                String temp = null;
                while ((temp = bufferedReader.readLine()) != null) {
                    stringBuffer.append(temp + "\n");
                }
                // A second call finds the wrapper closed, reads nothing and returns an empty
                // string.
                String result = stringBuffer.toString();
                close();
                return result;
            }
        } catch (Exception e) {
            // An exception throws away whatever was read so far and returns an empty string.
            return "";
        }
    }

    @Override
    public byte[] bytes() {
        try {
            // Reads at most 1024 bytes per call until read() returns -1; because a closed wrapper
            // returns -1, calling this after string() gives an empty array.
            byte buffer[] = new byte[1024];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int len = 0;
            while (true) {
                len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, len);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }

    }
}

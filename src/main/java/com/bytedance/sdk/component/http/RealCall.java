/*
 * Runs one request over HttpURLConnection, either on the caller's thread through execute() or on
 * the dispatcher pool through enqueue(). execute() moves the call from the dispatcher's running
 * list to its ready list and refuses it when both lists together exceed the limit. It then passes
 * the request through the configured interceptors, whose last step is getResponse. getResponse
 * copies the headers, method, body and timeouts onto the connection, connects, reads the status
 * code, and wraps the still-open connection in an UrlConnectionResponse that the caller must
 * close.
 */
package com.bytedance.sdk.component.http;

import android.text.TextUtils;

import com.bytedance.sdk.component.http.Call;
import com.bytedance.sdk.component.http.Callback;
import com.bytedance.sdk.component.http.Dispatcher;
import com.bytedance.sdk.component.http.Interceptor;
import com.bytedance.sdk.component.http.Request;
import com.bytedance.sdk.component.http.Response2;
import com.safedk.android.internal.partials.PangleNetworkBridge;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RealCall implements Call {

    /**
     * Static, so one flag is shared by every RealCall; while it is true, execute() returns null
     * and getResponse disconnects right after connecting.
     */
    private static AtomicBoolean canceled = new AtomicBoolean(false);

    Request request;
    Dispatcher dispatcher;

    RealCall(Request request, Dispatcher dispatcher) {
        this.request = request;
        this.dispatcher = dispatcher;
    }

    @Override
    public Response2 execute() throws IOException {
        dispatcher.runningAsyncCalls().remove(this);
        dispatcher.readyAsyncCalls().add(this);
        // Example with the default limit of 64: if 63 other calls are in the two lists, this one
        // brings the total to 64, which is not above the limit, so it proceeds; with 64 others the
        // total is 65 and execute returns null.
        if (dispatcher.runningAsyncCalls().size() + dispatcher.readyAsyncCalls().size() > dispatcher.getMaxRequests() || canceled.get()) {
            dispatcher.readyAsyncCalls().remove(this);
            return null;
        }
        try {
            if (request.config != null && request.config.interceptors != null && request.config.interceptors.size() > 0) {
                // Copied so that appending the final step never changes the config's own list.
                List<Interceptor> interceptors = new ArrayList<>(request.config.interceptors);
                // This is the final step, and it reads chain.request(), so if an interceptor
                // passes a different request to proceed(), that request is the one sent.
                interceptors.add(new Interceptor() {
                    @Override
                    public Response2 intercept(Chain chain) throws IOException {
                        return getResponse(chain.request());
                    }
                });
                // With interceptors A and B, the list is [A, B, final]; A runs first, and each
                // proceed() moves to the next index until the final step calls getResponse.
                return interceptors.get(0).intercept(new RealInterceptorChain(interceptors, request));
            }
            return getResponse(request);
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
        } finally {
            // Runs on every exit, including the returns inside the try.
            dispatcher.readyAsyncCalls().remove(this);
        }
        // This point is reached only after an error other than IOException was caught, for example
        // a runtime exception from an interceptor, and such an error becomes a null result.
        return null;
    }

    /**
     * Lets an explicit Content-Type header take precedence over the body's media type; the key
     * match is case-sensitive, so a header named content-type does not count.
     */
    private boolean hasContentType() {
        if (request.headers() == null) {
            return false;
        }
        return request.headers().containsKey("Content-Type");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyCall();
    }

    @Override
    public void enqueue(final Callback callback) {
        // execute() runs on a pool thread, so the callback is also invoked on that thread, not on
        // the caller's.
        dispatcher.executorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Response2 result = execute();
                    // A null result covers being over the limit, a cancel, and any swallowed
                    // error other than an IOException, and all of them are reported as the same
                    // failure.
                    if (result == null) {
                        callback.onFailure(RealCall.this, new IOException("response is null"));
                        return;
                    }
                    callback.onResponse(RealCall.this, result);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(RealCall.this, e);
                }
            }
        });

    }


    /**
     * The copy shares the request and the dispatcher, and unlike DefaultClient.newCall it does not
     * add the call to the running list.
     */
    public Call copyCall() {
        return new RealCall(request, dispatcher);
    }


    public Response2 getResponse(Request request) throws IOException {
        HttpURLConnection connect = null;
        try {
            // Opens a new connection for each call, using the text of request.url().toUrl().
            connect = (HttpURLConnection) new URL(request.url().toUrl().toString()).openConnection();
            if (!(request.headers() == null || request.headers().size() <= 0)) {
                // Each value of a multi-valued header is added separately with addRequestProperty,
                // so {A: [1, 2]} sends two A values.
                for (Map.Entry<String, List<String>> entry : request.headers().entrySet()) {
                    for (String str : entry.getValue()) {
                        connect.addRequestProperty(entry.getKey(), str);
                    }
                }
            }
            // Without a body the requested method is used, GET when none was set.
            if (request.body() == null) {
                connect.setRequestMethod(TextUtils.isEmpty(request.method()) ? "GET" : request.method());
            } else {
                if (!hasContentType()) {
                    if (!(request.body().contentType == null || TextUtils.isEmpty(request.body().contentType.value()))) {
                        connect.addRequestProperty("Content-Type", request.body().contentType.value());
                    }
                }
                connect.setRequestMethod(request.method());
                // Only these three methods write the body; with any other method the body supplies
                // at most the Content-Type header.
                if ("POST".equalsIgnoreCase(request.method()) || "PUT".equalsIgnoreCase(request.method())
                        || "PATCH".equalsIgnoreCase(request.method())) {
                    OutputStream outputStream = PangleNetworkBridge.urlConnectionGetOutputStream(connect);
                    // getBytes() encodes the string with the platform default charset.
                    outputStream.write(request.body().content.getBytes());
                    outputStream.flush();
                    outputStream.close();
                }
            }
            if (!(request.config == null || request.config.connectUnit == null)) {
                // Timeouts are set only when a config with a connect unit is attached; for
                // example, 15 with SECONDS becomes 15000 ms through toMillis and the int cast.
                connect.setConnectTimeout((int) request.config.connectUnit.toMillis(request.config.connectTimeout));
                if (request.config.connectUnit != null) {
                    connect.setReadTimeout((int) request.config.readUnit.toMillis(request.config.readTimeout));
                }
            }
            connect.connect();
            // The status code is read before the cancel check, so a network failure at this stage
            // comes out of this method as an IOException.
            PangleNetworkBridge.httpUrlConnectionGetResponseCode(connect);
            if (canceled.get()) {
                PangleNetworkBridge.httpUrlConnectionDisconnect(connect);
                return null;
            }
            // The connection stays open here; closing the response or its body disconnects it.
            return new UrlConnectionResponse(connect, request);
        } catch (Exception e) {
            // The cause is passed on to callers.
            if (connect != null) {
                // Disconnects before rethrowing, because no response object will own this
                // connection.
                PangleNetworkBridge.httpUrlConnectionDisconnect(connect);
            }
            throw new IOException(e);
        } finally {
            // The same removal as in execute(); removing an entry that is already gone does
            // nothing.
            dispatcher.readyAsyncCalls().remove(this);
        }
    }
}

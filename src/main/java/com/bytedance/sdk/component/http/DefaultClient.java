/*
 * Concrete client config that turns a Request into a RealCall on its own DefaultDispatcher, and
 * refuses requests that have no usable URL.
 */
package com.bytedance.sdk.component.http;

import android.text.TextUtils;

import com.bytedance.sdk.component.http.Call;
import com.bytedance.sdk.component.http.ClientConfig;
import com.bytedance.sdk.component.http.Dispatcher;
import com.bytedance.sdk.component.http.Request;

public class DefaultClient extends ClientConfig {

    public DefaultClient(ClientConfig.Builder builder) {
        super(builder);
    }

    public DefaultDispatcher dispatcher = new DefaultDispatcher();


    @Override
    public Dispatcher dispatcher() {
        return dispatcher;
    }

    @Override
    public Call newCall(Request request) {
        // The config is attached before the URL check, so a refused request still carries it.
        request.setConfig(this);
        if (!(request.url() == null || request.url().toUrl() == null || TextUtils.isEmpty(request.url().toUrl().toString()))) {
            Call call = new RealCall(request, dispatcher);
            // The call waits in the running list until execute() moves it to the ready list; a
            // null return means that the URL, its URL form or its text was missing or empty.
            dispatcher.runningAsyncCalls().add(call);
            return call;
        }
        return null;
    }
}

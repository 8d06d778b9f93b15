/*
 * Steps through an interceptor list one index per proceed() call, carrying the current request
 * forward.
 */
package com.bytedance.sdk.component.http;

import com.bytedance.sdk.component.http.Interceptor;
import com.bytedance.sdk.component.http.Request;
import com.bytedance.sdk.component.http.Response2;

import java.io.IOException;
import java.util.List;

public class RealInterceptorChain implements Interceptor.Chain {

    List<Interceptor> interceptors;

    /**
     * Starts at 0 because execute() calls the first interceptor itself; proceed() increments
     * before the lookup, so calling it from the last entry would run past the end of the list.
     */
    int index = 0;

    Request request;

    RealInterceptorChain(List<Interceptor> interceptors, Request request) {
        this.interceptors = interceptors;
        this.request = request;
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public Response2 proceed(Request request) throws IOException {
        // Replacing the stored request lets later interceptors and the final step see the changed
        // one.
        this.request = request;
        index++;
        return interceptors.get(index).intercept(this);
    }
}

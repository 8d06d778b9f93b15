/*
 * Declares the contract for dispatching calls: an executor, the running and ready asynchronous
 * call lists, and an adjustable request limit.
 */
package com.bytedance.sdk.component.http;

import java.util.List;
import java.util.concurrent.ExecutorService;

public abstract class Dispatcher {

    public abstract ExecutorService executorService();

    public abstract List<Call> runningAsyncCalls();

    public abstract List<Call> readyAsyncCalls();

    public abstract void setMaxRequests(int maxRequests);

    public abstract int getMaxRequests();
}

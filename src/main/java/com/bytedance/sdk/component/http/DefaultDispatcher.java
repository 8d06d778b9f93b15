/*
 * Keeps the two call lists and the thread pool that RealCall uses to limit and run requests, with
 * a default limit of 64. The lists are CopyOnWriteArrayList, so pool threads can add and remove
 * entries while other threads read them, and each write copies the backing array.
 */
package com.bytedance.sdk.component.http;

import com.bytedance.sdk.component.http.Call;
import com.bytedance.sdk.component.http.Dispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultDispatcher extends Dispatcher {

    private List<Call> runningAsyncCalls = new CopyOnWriteArrayList<>();
    private List<Call> readyAsyncCalls = new CopyOnWriteArrayList<>();
    private java.util.concurrent.ExecutorService executorService;
    /**
     * RealCall.execute compares this value with the combined size of both lists; being an
     * AtomicInteger, a value set by setMaxRequests on another thread is seen at once.
     */
    private AtomicInteger maxRequests = new AtomicInteger(64);

    public DefaultDispatcher() {

        if (executorService == null) {
            // With a core size of 0 and a SynchronousQueue, each submitted task goes either to an
            // idle thread or to a new one, with no queueing and no practical thread cap; idle
            // threads end after 20 seconds.
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 20L, TimeUnit.SECONDS,
                    new SynchronousQueue(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "systemHttp Dispatcher");
                    // Threads are non-daemon and use priority 10, the highest Java thread
                    // priority.
                    thread.setDaemon(false);
                    thread.setPriority(10);
                    return thread;
                }
            });
        }
    }

    @Override
    public int getMaxRequests() {
        return maxRequests.get();
    }

    @Override
    public ExecutorService executorService() {
        return executorService;
    }

    @Override
    public void setMaxRequests(int maxRequests) {
        this.maxRequests.set(maxRequests);
    }

    @Override
    public List<Call> runningAsyncCalls() {
        return runningAsyncCalls;
    }

    @Override
    public List<Call> readyAsyncCalls() {
        return readyAsyncCalls;
    }
}

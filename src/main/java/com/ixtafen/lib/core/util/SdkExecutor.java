/*
 * Sends work either inline or to a thread pool that is created lazily. execute() runs a task
 * directly when the caller is already a pool thread, which it recognises by the "IxtafenSdk" name
 * prefix that SdkThreadFactory sets; otherwise it hands the task to ThreadPoolDispatcher. The pool
 * is built on the first dispatch, under a lock on the started flag.
 */
package com.ixtafen.lib.core.util;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs SDK work off the calling thread on a pool of threads named "IxtafenSdk-NN".
 */
public class SdkExecutor {

    /** Dispatcher */
    public interface Dispatcher {
        void dispatch(Runnable run);
    }

    @Nullable
    private static ThreadPoolDispatcher dispatcher = new ThreadPoolDispatcher();
    @Nullable
    private static Dispatcher fallback = null;

    public static void execute(Runnable run) {
        if (dispatcher != null) {
            // Running inline on pool threads means work queued from SDK threads adds no further
            // pool threads.
            if (Thread.currentThread().getName().startsWith("IxtafenSdk")) {
                run.run();
            } else {
                dispatcher.dispatch(run);
            }
        } else if (fallback != null) {
            fallback.dispatch(run);
        } else {
            run.run();
        }
    }

    private static class ThreadPoolDispatcher implements Dispatcher {
        private static Executor executor;

        private static final AtomicBoolean started = new AtomicBoolean(false);

        @Override
        public void dispatch(Runnable run) {
            synchronized (started) {
                if (!started.getAndSet(true)) {
                    // Zero core threads and a SynchronousQueue mean each task is handed to an idle
                    // thread or to a new one, with no queueing and no upper bound; an idle thread
                    // exits after 30 seconds.
                    executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS, new SynchronousQueue<>(), new SdkThreadFactory());
                }
            }
            executor.execute(run);
        }
    }

    private static class SdkThreadFactory implements ThreadFactory {
        AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            // Names are zero-padded to two digits, for example "IxtafenSdk-01"; execute() depends
            // on the "IxtafenSdk" prefix.
            thread.setName(String.format(Locale.getDefault(), "IxtafenSdk-%02d", counter.getAndIncrement()));
            return thread;
        }
    }
}

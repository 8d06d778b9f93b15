package com.zenratra.sdk.dataacqu.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the agent's work, so its tasks run in the order they are handed in.
 */
public class ThreadPoolsUtils {

    private static ThreadPoolsUtils instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "dataacqu");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized ThreadPoolsUtils getInstance() {
        if (instance == null) {
            instance = new ThreadPoolsUtils();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}

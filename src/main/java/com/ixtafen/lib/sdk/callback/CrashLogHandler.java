/*
 * Uncaught-exception handler that logs the crash through IxtafenLog and then passes it on to the
 * handler it wraps.
 */
package com.ixtafen.lib.sdk.callback;

import androidx.annotation.NonNull;

import com.ixtafen.lib.log.IxtafenLog;

/**
 * 崩溃日志收集
 */
public class CrashLogHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashLogHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        IxtafenLog.e("发生崩溃", throwable);
        // This call has no null check, so the handler given to the constructor must not be null.
        // Logging comes first so the crash is recorded before that handler runs.
        defaultHandler.uncaughtException(thread, throwable);
    }
}

/*
 * Runs a list of RenderInterceptor objects in order and holds the state they share: the result
 * callback and an atomic cancelled flag. An interceptor that returns true from intercept stops the
 * loop. A failing interceptor can hand off to the next one through proceedFrom, and a succeeding
 * one sets cancelled so that later results are dropped.
 */
package com.bytedance.render.interceptor;

import com.bytedance.component.sdk.annotation.NonNull;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 默认拦截器链
 */
public class DefaultRenderChain implements RenderInterceptor.RenderChain {
    @NonNull
    private List<RenderInterceptor> interceptors;

    ResultCallback callback;

    private AtomicBoolean cancelled = new AtomicBoolean(false);

    private RenderHandler tracker;


    public DefaultRenderChain(List<RenderInterceptor> interceptors, RenderHandler tracker) {
        this.interceptors = interceptors;
        this.tracker = tracker;
    }


    @Override
    public void proceed() {
        // The tracker is started once per proceed call; proceedFrom does not restart it.
        tracker.start();
        for (RenderInterceptor renderer : interceptors) {
            boolean result = renderer.intercept(this);
            if (result) {
                break;
            }
        }
    }


    @Override
    public ResultCallback getCallback() {

        return callback;
    }

    @Override
    public boolean isCancelled() {
        return cancelled.get();
    }

    @Override
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean hasNext(RenderInterceptor renderInterceptor) {
        int index = interceptors.indexOf(renderInterceptor);
        // True only for an entry that is in the list and not last. With three interceptors, index
        // 0 or 1 gives true, while index 2 or an absent entry (-1) gives false.
        return index < interceptors.size() - 1 && index >= 0;

    }

    @Override
    public void proceedFrom(RenderInterceptor renderInterceptor) {
        int index = interceptors.indexOf(renderInterceptor);

        // An interceptor that is not in the list yields -1, so nothing runs. A duplicate entry
        // resumes after its first occurrence.
        if (index < 0) return;

        for (index += 1; index < interceptors.size(); index++) {
            RenderInterceptor item = interceptors.get(index);
            boolean result = item.intercept(this);
            if (result) {
                break;
            }

        }

    }

    @Override
    public void setCancelled(boolean isCancelled) {
        cancelled.getAndSet(isCancelled);
    }

}

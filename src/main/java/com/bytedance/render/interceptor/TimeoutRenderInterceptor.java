/*
 * Runs a RenderEngine under a watchdog timer and turns the first failure into either a hand-off to
 * the next interceptor or an error on the chain's callback. intercept schedules a TimeoutTask for
 * config.getTimeout() milliseconds and then starts the render. A success cancels the timer and
 * reports the result, while an engine error and the timer firing both go through handleError. The
 * rendered flag lets that path run at most once per instance.
 */
package com.bytedance.render.interceptor;

import android.content.Context;
import android.view.View;

import com.bytedance.ads.core.render.web.RenderEngine;
import com.bytedance.ads.core.executor.TimerExecutor;
import com.bytedance.sdk.component.utils.Logger;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 超时拦截器
 * <p>
 * 只负责处理超时，以及回调 callback
 */
public class TimeoutRenderInterceptor implements RenderInterceptor {

    private AtomicBoolean rendered;

    private WebViewConfig config;

    private Context context;

    private RenderListener callback;

    private RenderEngine renderer;

    private ScheduledFuture<?> timeoutFuture;


    public TimeoutRenderInterceptor(Context context, WebViewConfig config, RenderEngine renderer, RenderListener callback) {

        this.context = context;
        this.config = config;
        this.callback = callback;
        this.rendered = new AtomicBoolean(false);
        this.renderer = renderer;
        // The listener is attached at construction, so it is in place before any render starts.
        this.renderer.setListener(this.callback);

    }

    /**
     * 取消定时任务
     */
    private void cancelTimeout() {
        try {

            if (timeoutFuture != null && !timeoutFuture.isCancelled()) {
                // cancel(false) does not interrupt a task that is already running. Clearing the
                // reference makes a second call do nothing but log.
                timeoutFuture.cancel(false);
                timeoutFuture = null;
            }
            Logger.log("RenderInterceptor", "WebView Render cancel timeout timer");

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    private void handleError(RenderChain chain, int code) {
        if (chain.isCancelled()) return;

        // compareAndSet lets only the first caller through. For example, if the timer fires at
        // 3000 ms and the engine then reports an error, the second call stops here.
        if (!rendered.compareAndSet(false, true)) return;
        cancelTimeout();
        config.getHandler().onError(code);
        if (chain.hasNext(this)) {
            chain.proceedFrom(this);
        } else {
            ResultCallback callback = chain.getCallback();
            if (callback == null) return;
            callback.onError(code);

        }

    }


    @Override
    public void cancel() {
        renderer.stop();
        cancelTimeout();
    }

    @Override
    public void pause() {
        renderer.pause();
    }

    @Override
    public void destroy() {
        renderer.destroy();
    }

    public RenderEngine getRenderer() {
        return renderer;
    }

    @Override
    public boolean intercept(RenderChain chain) {
        int timeout = config.getTimeout();

        // A negative timeout fails at once with code 107 and never starts the render. A timeout of
        // 0 is not negative, so it still schedules the timer.
        if (timeout < 0) {
            handleError(chain, 107);
        } else {
            timeoutFuture = TimerExecutor.getInstance().schedule(new TimeoutTask(1, chain),
                    timeout, TimeUnit.MILLISECONDS);


            renderer.render(new RenderRequest() {
                @Override
                public void onSuccess(View renderView, RenderMetrics metrics) {

                    // The timer is cancelled before the cancelled check, so it stops even when
                    // another interceptor has already finished the chain.
                    cancelTimeout();

                    if (chain.isCancelled()) {
                        return;
                    }
                    ResultCallback callback = chain.getCallback();
                    if (callback == null) return;

                    callback.onSuccess(renderer, metrics);
                    chain.setCancelled(true);
                }

                @Override
                public void onError(int code) {
                    handleError(chain, code);
                }
            });
        }

        return true;
    }

    private class TimeoutTask implements Runnable {

        private int type;
        RenderChain chain;

        public TimeoutTask(int type, RenderChain chain) {
            this.type = type;
            this.chain = chain;
        }

        @Override
        public void run() {

            if (type == 1) {
                // 页面已经渲染超时了，直接回调 callback
                Logger.log("RenderInterceptor", "WebView Render timeout");
                // Marks the engine as cancelled before reporting code 107, the same code used for
                // a negative timeout.
                renderer.setCancelled(true);
                handleError(chain, 107);

            }


        }

    }

}

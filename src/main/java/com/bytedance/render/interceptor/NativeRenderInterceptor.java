/*
 * Hands the chain's request to a NativeRenderer and reports the outcome through the chain's
 * callback. A success is ignored once the chain is cancelled; otherwise it is reported and the
 * chain is then cancelled. An error goes straight to the callback, with no hand-off to a later
 * interceptor.
 */
package com.bytedance.render.interceptor;

import android.content.Context;
import android.view.View;

/**
 * 原生渲染实现
 */
public class NativeRenderInterceptor implements RenderInterceptor {

    private Context context;

    private WebViewConfig config;

    private NativeRenderer renderer;

    public NativeRenderInterceptor(Context context, WebViewConfig config, NativeRenderer renderer) {
        this.context = context;
        this.renderer = renderer;
        this.config = config;
    }


    @Override
    public boolean intercept(RenderChain chain) {

        config.getHandler().onStart();

        renderer.render(new RenderRequest() {
            @Override
            public void onSuccess(View v, RenderMetrics metrics) {
                if (chain.isCancelled()) return;
                ResultCallback callback = chain.getCallback();
                if (callback != null) {
                    callback.onSuccess(renderer, metrics);
                }
                chain.setCancelled(true);
            }

            @Override
            public void onError(int code) {
                ResultCallback callback = chain.getCallback();
                if (callback != null) {
                    callback.onError(code);
                }
            }
        });

        // Returning true stops DefaultRenderChain's loop, so interceptors after this one run only
        // through proceedFrom.
        return true;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }

    /**
     * Renders with the given params directly, outside the chain and its callbacks.
     */
    public void render(RenderParams params) {
        renderer.render(params);
    }

}

/*
 * Renders through a DynamicRender built in the constructor from the theme receiver, dark-theme
 * flag, widget node, config and options. Each stage is reported to the config's handler, tagged
 * with a render type. On success it records load, show and commit, reports to the chain's callback
 * and cancels the chain. On error it hands off to the next interceptor when one exists; otherwise
 * it reports the code to the callback.
 */
package com.bytedance.render.interceptor;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.component.adexpress.theme.ThemeStatusBroadcastReceiver;
import com.bytedance.ads.core.render.dynamic.DynamicRenderResult;
import com.bytedance.render.dynamic.DynamicRender;
import com.bytedance.flexlayout.measure.WidgetNode;
import com.bytedance.flexlayout.measure.WidgetRenderMode;
import com.bytedance.ads.core.render.dynamic.options.RenderOptions;

/**
 * 动态渲染拦截器
 */
public class WebRenderInterceptor implements RenderInterceptor {

    private Context context;

    private WebViewConfig config;

    private ThemeStatusBroadcastReceiver themeReceiver;

    private DynamicRender renderer;

    private RenderListener listener;

    private int renderType;

    public WebRenderInterceptor(Context context, WebViewConfig config, ThemeStatusBroadcastReceiver themeReceiver,
                                boolean isDarkTheme, WidgetNode widgetNode, RenderListener listener, RenderOptions options) {

        this.context = context;
        this.config = config;
        this.themeReceiver = themeReceiver;
        this.listener = listener;
        this.renderer = new DynamicRender(context, themeReceiver, isDarkTheme,
                widgetNode, config, options);
        renderer.setListener(this.listener);
        // The render type is 3 when the widget node is a WidgetRenderMode and 2 otherwise. It is
        // only passed to the handler to label events.
        if(widgetNode instanceof WidgetRenderMode) {
            renderType = 3;
        }else{
            renderType = 2;
        }



    }


    @Override
    public void cancel() {
        if (renderer != null) {
            // cancel only releases the renderer's root view; the chain itself is not touched.
            renderer.releaseRootView();
        }

    }

    @Override
    public void pause() {

    }


    @Override
    public void destroy() {

    }

    public DynamicRenderResult getResult() {
        return renderer != null ? renderer.getRootView() : null;
    }

    @Override
    public boolean intercept(RenderChain chain) {
        config.getHandler().onRenderStart(renderType);
        renderer.render(new RenderRequest() {
            @Override
            public void onSuccess(View v, RenderMetrics metrics) {
                if (chain.isCancelled()) return;
                config.getHandler().markLoaded(renderType);
                config.getHandler().markShown(renderType);
                config.getHandler().commit();
                ResultCallback callback = chain.getCallback();
                // The handler has already committed at this point. With no callback set, the chain
                // is also left uncancelled.
                if (callback == null) return;
                callback.onSuccess(renderer, metrics);
                chain.setCancelled(true);

            }

            @Override
            public void onError(int code) {
                // The third argument tells the handler whether a later interceptor will take over
                // before the hand-off below happens.
                config.getHandler().onRenderError(renderType, code, chain.hasNext(WebRenderInterceptor.this));

                if (chain.hasNext(WebRenderInterceptor.this)) {
                    chain.proceedFrom(WebRenderInterceptor.this);
                } else {
                    ResultCallback callback = chain.getCallback();
                    if (callback == null) return;
                    callback.onError(code);

                }


            }
        });
        return true;
    }
}

/*
 * Renders a dynamic layout into a DynamicRootView and reports the outcome to a RenderRequest.
 * render() schedules a timeout task, then posts startRender() after the configured delay.
 * startRender() checks the JSON, installs a layout-ready callback on the WidgetNode and asks it to
 * parse the config. When a layout arrives, the timeout is cancelled and children are sorted by
 * order and given parent-relative coordinates; views are then built on the main thread. The root
 * view reports back through onSuccess, which the rendered flag lets through at most once, and
 * clicks are forwarded to the RenderListener; render() must run before any result because it
 * stores the request.
 */
package com.bytedance.render.dynamic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.adsdk.core.executor.TimerExecutor;
import com.bytedance.adsdk.core.render.ClickInfo;
import com.bytedance.dynamiclayout.unit.BrickStyle;
import com.bytedance.dynamiclayout.unit.DynamicLayoutUnit;
import com.bytedance.flexlayout.measure.WidgetNode;
import com.bytedance.flexlayout.measure.WidgetRenderMode;
import com.bytedance.adsdk.core.render.callback.options.RenderCallbackAdapter;
import com.bytedance.adsdk.core.render.callback.options.RenderOptions;
import com.bytedance.adsdk.core.render.interceptor.RenderCallback;
import com.bytedance.render.interceptor.RenderListener;
import com.bytedance.render.interceptor.RenderMetrics;
import com.bytedance.render.interceptor.RenderRequest;
import com.bytedance.render.interceptor.RenderView;
import com.bytedance.render.interceptor.WebViewConfig;
import com.bytedance.adsdk.core.render.util.common.RenderUtils;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicRootView;
import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.ReleasableView;
import com.bytedance.sdk.component.adexpress.theme.ThemeStatusBroadcastReceiver;
import com.bytedance.sdk.component.utils.HandlerUtils;
import com.bytedance.sdk.component.utils.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves both as the RenderView handed to callers and as the RenderCallback the root view reports
 * into, as registered in the constructor.
 */
public class DynamicRender implements RenderView, RenderCallback {


    private DynamicRootView rootView;
    private RenderListener listener;
    private Context context;
    private WidgetNode renderMode;
    /**
     * Pending timeout task from render(); cancelTimeout clears it if a layout arrives first.
     */
    private ScheduledFuture<?> timeoutFuture;
    /**
     * Only the first onSuccess call gets past compareAndSet; any later report returns early, so
     * the request is answered once at most.
     */
    private AtomicBoolean rendered = new AtomicBoolean(false);
    /**
     * Set in render(); onSuccess dereferences it, so a result arriving before render() would throw
     * NullPointerException.
     */
    private RenderRequest callback;
    private WebViewConfig model;
    public DynamicRender(Context context, ThemeStatusBroadcastReceiver themeObserver, boolean debug, WidgetNode node,
            WebViewConfig model, RenderOptions renderOptions) {
        this.context = context;
        rootView = new DynamicRootView(context, themeObserver, debug, model, renderOptions);
        renderMode = node;
        this.model = model;
        // Makes the root view report success and clicks back through this object's RenderCallback
        // methods.
        rootView.setRenderListener(this);
        this.model = model;
    }

    /**
     * Post-order walk: children are converted first because each child's offset needs its parent's
     * still-absolute x/y. E.g. a grandparent at (90,40), parent at (100,50) and child at (120,70)
     * give the child (20,20) and the parent (10,10); converting the parent first would give the
     * child (110,60).
     */
    private void offsetChildren(DynamicLayoutUnit parent) {
        if (parent == null) {
            return;
        }
        List<DynamicLayoutUnit> children = parent.getChildren();
        if (children != null && children.size() > 0) {
            for (DynamicLayoutUnit child : children) {
                offsetChildren(child);
            }
        }

        // The root has no parent, so it keeps its absolute coordinates.
        DynamicLayoutUnit parentLayout = parent.getParent();
        if (parentLayout == null) {
            return;
        }
        float offsetX = parent.getX() - parentLayout.getX();
        float offsetY = parent.getY() - parentLayout.getY();
        parent.setX(offsetX);
        parent.setY(offsetY);
    }

    /**
     * Recursively sorts each level's child list, as returned by getChildren, by the parent style's
     * order value.
     */
    private void sortWidgets(DynamicLayoutUnit dynamicLayoutUnit) {
        if (dynamicLayoutUnit == null) {
            return;
        }
        List<DynamicLayoutUnit> dynamicLayoutUnits = dynamicLayoutUnit.getChildren();
        if (dynamicLayoutUnits != null && dynamicLayoutUnits.size() > 0) {
            Collections.sort(dynamicLayoutUnits, new Comparator<DynamicLayoutUnit>() {
                @Override
                public int compare(DynamicLayoutUnit o1, DynamicLayoutUnit o2) {
                    BrickStyle o1Style = o1.getRootBrick().getParentStyle();
                    BrickStyle o2Style = o2.getRootBrick().getParentStyle();
                    // A unit without a parent style compares as equal to any other unit.
                    if (o1Style == null || o2Style == null) {
                        return 0;
                    }
                    // Lower order values come first; e.g. children with orders 2 and 1 end up with
                    // the order-1 child ahead.
                    return o1Style.getOrder() >= o2Style.getOrder() ? 1 : -1;
                }

            });
            Iterator iterator = dynamicLayoutUnits.iterator();
            while (iterator.hasNext()) {
                DynamicLayoutUnit dynamicLayoutUnit1 = (DynamicLayoutUnit) iterator.next();
                // Null children are skipped rather than recursed into.
                if (dynamicLayoutUnit1 == null)
                    continue;
                sortWidgets(dynamicLayoutUnit1);
            }
        }
    }

    /**
     * Runs on the main thread, posted from onLayoutReady. A null layout or any exception while
     * building views becomes a render failure whose code depends on whether the node is a
     * WidgetRenderMode.
     */
    private void renderWidget(final DynamicLayoutUnit layout) {
        if (layout == null) {
            int errCode = renderMode instanceof WidgetRenderMode ? 123 : 113;
            rootView.onRenderFail(errCode);
            return;
        }
        // Recorded before the views are built, so the step is logged even if renderLayout throws.
        model.getHandler().recordWidgetRender(getRenderType());
        try {
            rootView.renderLayout(layout, getRenderType());
        } catch (Exception e) {
            int errCode = renderMode instanceof WidgetRenderMode ? 128 : 118;
            rootView.onRenderFail(errCode);
        }
    }

    /**
     * Depth-first: every descendant is released before the view itself, for each ReleasableView in
     * the tree.
     */
    private void releaseView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            int i = 0;
            while (i < ((ViewGroup) view).getChildCount()) {
                releaseView(((ViewGroup) view).getChildAt(i));
                i++;
            }
        }

        if (view instanceof ReleasableView) {
            ReleasableView releasableView = (ReleasableView) view;
            releasableView.release();
        }
    }

    /**
     * Used by onSuccess: if the root has no child views, the render counts as a failure even when
     * the metrics are valid.
     */
    private boolean hasChildViews() {
        if (rootView == null) {
            return false;
        }

        return rootView.getChildCount() != 0;
    }

    /**
     * cancel(false) lets a timeout task that is already running finish rather than interrupting
     * it. Any exception is only printed, so layout handling goes on.
     */
    private void cancelTimeout() {
        try {
            if (timeoutFuture != null && !timeoutFuture.isCancelled()) {
                timeoutFuture.cancel(false);
                timeoutFuture = null;
            }
            Logger.debug("DynamicRender", "WebView Render cancel timeout timer");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void startRender() {
        model.getHandler().recordStart(getRenderType());
        // Invalid JSON fails before any parsing is attempted.
        if (!RenderUtils.isValidJson(model.getJson())) {
            int errCode = renderMode instanceof WidgetRenderMode ? 123 : 113;
            rootView.onRenderFail(errCode);
            return;
        }
        // View work is posted to the main looper, so onLayoutReady itself need not run on the main
        // thread.
        renderMode.setRenderCallback(new RenderCallbackAdapter() {
            @Override
            public void onLayoutReady(final DynamicLayoutUnit layout) {
                // Cancelling first keeps the timeout task from reporting failure once a layout is
                // known.
                cancelTimeout();
                model.getHandler().recordRender(getRenderType());
                // 根据order属性给当前小部件的直接子项进行排序
                sortWidgets(layout);
                // 将小部件x/y坐标调整为相对父项的偏移
                offsetChildren(layout);
                // Sorting and offsetting finish before this post, so renderWidget sees the final
                // order and relative coordinates.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        renderWidget(layout);
                    }
                });
                // setBgColor runs right away in the callback, not inside the posted task.
                if (rootView != null && layout != null) {
                    rootView.setBgColor(layout.getLayoutType());
                }
            }

        });
        renderMode.parse(model);
    }

    /**
     * 启动超时计时，并延迟开始解析渲染
     */
    @Override
    public void render(RenderRequest startRequest) {
        this.callback = startRequest;
        final int timeout = model.getTimeout();
        // A negative timeout fails at once and schedules nothing. Zero is accepted and fires the
        // timeout task immediately.
        if (timeout < 0) {
            int errCode = renderMode instanceof WidgetRenderMode ? 127 : 117;
            rootView.onRenderFail(errCode);
        } else {
            // The timeout clock starts here, so the delay before startRender counts against it.
            // E.g. a 3000 ms timeout with a 1000 ms delay leaves 2000 ms for parsing and layout.
            timeoutFuture = TimerExecutor.getExecutor().schedule(new TimeoutTask(2), timeout, TimeUnit.MILLISECONDS);
            HandlerUtils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRender();
                }
            }, model.getDelayMillis());
        }

    }

    /**
     * Returns 3 for WidgetRenderMode nodes and 2 otherwise. The same value goes to the handler's
     * record calls and to renderLayout.
     */
    @Override
    public int getRenderType() {
        if (renderMode instanceof WidgetRenderMode) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Returns the root view created in the constructor; nothing in this class resets it.
     */
    public DynamicRootView getRootViewOrNull() {
        return getRootView();
    }

    @Override
    public View getView() {
        return getRootViewOrNull();
    }

    /**
     * Walks the whole root view tree but keeps the reference, so getView still returns the
     * released view.
     */
    public void releaseRootView() {
        releaseView(getRootViewOrNull());
    }

    public DynamicRootView getRootView() {
        return rootView;
    }
    /**
     * 设置点击事件的Listener
     */
    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(RenderMetrics renderMetrics) {
        // compareAndSet lets only one caller proceed, even if calls race from different threads.
        if (!rendered.compareAndSet(false, true)) {
            return;
        }
        // Success needs both valid metrics and at least one child view; otherwise the request
        // receives the metrics' code.
        if (renderMetrics.isValid() && hasChildViews()) {

            // Makes the root view fill its parent before it is handed to the request.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(layoutParams);
            callback.onSuccess(getRootViewOrNull(), renderMetrics);
        } else {
            callback.onFailure(renderMetrics.getCode());
        }
    }


    @Override
    public void onClick(View clickView, int source, ClickInfo clickInfo) {
        // Clicks are dropped while no listener is set.
        if (listener != null) {
            listener.onClick(clickView,source,clickInfo);
        }
    }

    /**
     * Only position 2 does anything, and render() creates this task with 2.
     */
    private class TimeoutTask implements Runnable {
        private int position;

        public TimeoutTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            if (position == 2) { // 超时时间到，还没有渲染完成
                Logger.debug("DynamicRender", "Dynamic parse time out");
                // Runs on the timer executor's thread, and the failure code depends on the node
                // kind.
                int errCode = renderMode instanceof WidgetRenderMode ? 127 : 117;
                rootView.onRenderFail(errCode);
            }
        }
    }
}

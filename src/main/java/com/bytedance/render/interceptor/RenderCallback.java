package com.bytedance.render.interceptor;

import android.view.View;

import com.bytedance.render.interceptor.RenderView;

/**
 * 渲染结果
 *
 */
public interface RenderCallback {

    /**
     * 渲染成功
     *
     */
    void onSuccess(RenderMetrics renderMetrics);


    /**
     * 点击事件
     */
    void onClick(View v, int distanceX, RenderView w);
}

package com.ixtafen.lib.ad.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ixtafen.lib.ad.AdListener2;
import com.ixtafen.lib.ad.AdResultCallback;

/**
 * 广告接口。
 * @param <T> AdInfo
 */
public interface AdAdapter<T> {

    /**
     * 添加广告事件监听器，监听器永远不能为空
     * @param listener 监听器
     */
    void addAdListener2(@NonNull AdListener2<T> listener);
    /**
     * Name used to identify the adapter, for example in log output.
     */
    String getAdName();
    /**
     * Called with the Application before any Activity lifecycle call.
     */
    void init(@NonNull Application context);
    /**
     * Called once the user has accepted the privacy terms.
     */
    void agreePrivacy(@NonNull Application context);
    /**
     * Activity lifecycle forwarding; implementations may need onCreate before any ad call works.
     */
    void onCreate(@NonNull Activity activity);
    void onResume(@NonNull Activity activity);
    void onPause(@NonNull Activity activity);
    void onDestroy(@NonNull Activity activity);

    /**
     * banner广告是否可用
     * @param context 一般是Activity或Application
     * @return banner是否可用
     */
    boolean hasBanner(@NonNull Context context);

    /**
     * 获取banner广告高度
     * @param context 一般是Activity或Application
     * @return banner广告的高度
     */
    int getBannerHeight(@NonNull Context context);

    /**
     * 显示banner广告
     * @param context 一般是Activity或Application
     * @param container banner广告的容器
     * @return 是否显示成功
     */
    boolean showBanner(@NonNull Context context, ViewGroup container);

    /**
     * 隐藏banner广告
     * @param context 一般是Activity或Application
     */
    void hideBanner(@NonNull Context context);

    /**
     * 显示插屏广告
     * @param context 一般是Activity或Application
     * @param callback 广告回调
     * @return 是否显示成功
     */
    boolean showInterstitial(@NonNull Context context, @NonNull AdResultCallback<T> callback);

    /**
     * 插屏广告是否可用
     * @param context 一般是Activity或Application
     * @return 插屏广告是否可用
     */
    boolean hasInterstitial(@NonNull Context context);

    /**
     * 显示视频广告
     * @param context 一般是Activity或Application
     * @param listener 广告监听器
     * @return 是否显示成功
     */
    boolean showVideo(@NonNull Context context, @NonNull AdListener2<T> listener);

    /**
     * 视频广告是否可用
     * @param context 一般是Activity或Application
     * @return 视频广告是否可用
     */
    boolean hasVideo(@NonNull Context context);

    /**
     * 获取用于广告 API 调用的 Context。
     *
     * @param callerContext 调用方传入的 Context
     * @param currentActivity 当前 Activity
     * @return 用于广告 API 调用的 Context
     */
    Context resolveContext(@NonNull Context callerContext, @NonNull Activity currentActivity);
}

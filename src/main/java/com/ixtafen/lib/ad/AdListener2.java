package com.ixtafen.lib.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 广告的回调
 */
public interface AdListener2<T> {

    /**
     * 关闭广告
     */
    void onAdClose(@NonNull T info, boolean hasReward);

    /**
     * 广告完成的回调
     */
    void onAdFinish(@NonNull T info);

    /**
     * 广告展示的回调
     */
    void onAdShow(@NonNull T info);

    /**
     * 广告收益的回调
     */
    void onAdPaid(@NonNull T info);

    /**
     * 广告错误
     */
    void onAdError(@NonNull T info, @Nullable String error);

    /**
     * 广告请求成功的回调
     */
    void onAdLoad(@NonNull T info);

    /**
     * 广告点击回调
     */
    void onAdClick(@NonNull T info);

    /**
     * 广告请求失败的回调
     */
    void onAdLoadFail(@NonNull T info, @Nullable String error);

    /**
     * 广告开始请求的回调
     */
    void onAdLoadStart(@NonNull T info);
}

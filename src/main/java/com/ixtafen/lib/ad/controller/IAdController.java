package com.ixtafen.lib.ad.controller;

import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.info.AdInfo;

/**
 * 广告控制
 */
public interface IAdController {
  /**
   * 是否可以显示插屏视频（主动调用）
   *
   * @return 是否可以显示插屏视频
   */
  boolean canShowInterstitialVideo();

  /**
   * 是否可以显示插屏（主动调用）
   *
   * @return 是否可以显示插屏
   */
  boolean canShowInterstitial();

  /**
   * 是否可以关闭banner
   *
   * @return 是否可以关闭banner
   */
  boolean canCloseBanner();

  /**
   * 是否可以显示激励（主动调用）
   *
   * @return 是否可以显示激励
   */
  boolean canShowVideo();

  /**
   * 是否可以显示banner（主动调用）
   *
   * @return 是否可以显示banner
   */
  boolean canShowBanner();

  /**
   * 是否可以显示原生广告（主动调用）
   *
   * @return 是否可以显示原生广告
   */
  boolean canShowNative();

  /**
   * 是否可以显示开屏（用于广告自动调用，默认返回true即可）
   *
   * @return 是否可以显示开屏
   */
  boolean canShowSplash();

  /**
   * 某广告显示了
   *
   * @param info 广告信息
   */
  void onAdShow(AdInfo info);

  /**
   * 某广告被关闭了
   *
   * @param info 广告信息
   */
  void onAdClose(AdInfo info);

  /**
   * 获取配置Json
   *
   * @return 配置json
   */
  @Nullable
  String onGetConfigJson();

  /**
   * 检查广告位是否全部开启
   *
   * @return 是否全部开启
   */
  boolean onCheck();

  /**
   * 获取说明
   *
   * @return 说明
   */
  @Nullable
  String onGetExplain();
}

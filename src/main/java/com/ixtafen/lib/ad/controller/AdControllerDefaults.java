package com.ixtafen.lib.ad.controller;

import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.info.AdInfo;

/**
 * 默认的广告控制实现
 */
public final class AdControllerDefaults {

  /**
   * 检查广告位是否全部开启
   *
   * @return 是否全部开启
   */
  public static boolean onCheck(IAdController adController) {
    // The defaults impose no limits; the controller argument is ignored by every method.
    return true;
  }

  /**
   * 是否可以显示开屏（用于广告自动调用，默认返回true即可）
   *
   * @return 是否可以显示开屏
   */
  public static boolean canShowSplash(IAdController adController) {
    return true;
  }

  /**
   * 获取说明
   *
   * @return 说明
   */
  @Nullable
  public static String onGetExplain(IAdController adController) {
    // Returns an empty string, not null, even though null is permitted.
    return "";
  }

  /**
   * 是否可以关闭banner
   *
   * @return 是否可以关闭banner
   */
  public static boolean canCloseBanner(IAdController adController) {
    // The only default that refuses: with no reopen delay there is nothing to pace a banner close
    // by.
    return false;
  }

  /**
   * 是否可以显示激励（主动调用）
   *
   * @return 是否可以显示激励
   */
  public static boolean canShowVideo(IAdController adController) {
    return true;
  }

  /**
   * 是否可以显示插屏（主动调用）
   *
   * @return 是否可以显示插屏
   */
  public static boolean canShowInterstitial(IAdController adController) {
    return true;
  }

  /**
   * 某广告被关闭了
   *
   * @param info 广告信息
   */
  public static void onAdClose(IAdController adController, AdInfo info) {
  }

  /**
   * 是否可以显示banner（主动调用）
   *
   * @return 是否可以显示banner
   */
  public static boolean canShowBanner(IAdController adController) {
    return true;
  }

  /**
   * 是否可以显示插屏视频（主动调用）
   *
   * @return 是否可以显示插屏视频
   */
  public static boolean canShowInterstitialVideo(IAdController adController) {
    return true;
  }

  /**
   * 某广告显示了
   *
   * @param info 广告信息
   */
  public static void onAdShow(IAdController adController, AdInfo info) {
  }

  /**
   * 是否可以显示原生广告（主动调用）
   *
   * @return 是否可以显示原生广告
   */
  public static boolean canShowNative(IAdController adController) {
    return true;
  }
}

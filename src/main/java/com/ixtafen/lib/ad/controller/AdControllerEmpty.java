/*
 * Allows every ad by forwarding each decision to AdControllerDefaults, which ignores the
 * controller passed in. Banners cannot be closed, the explanation is an empty string, and the
 * config JSON is null.
 */
package com.ixtafen.lib.ad.controller;

import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.info.AdInfo;

/**
 * 空实现，全部都显示
 */
public class AdControllerEmpty implements IAdController {

  @Override
  public boolean canShowBanner() {
    return AdControllerDefaults.canShowBanner(this);
  }

  @Override
  public boolean canCloseBanner() {
    // Always false, since the defaults provide no close cooldown.
    return AdControllerDefaults.canCloseBanner(this);
  }

  @Override
  public boolean canShowVideo() {
    return AdControllerDefaults.canShowVideo(this);
  }

  @Override
  public boolean canShowInterstitialVideo() {
    return AdControllerDefaults.canShowInterstitialVideo(this);
  }

  @Override
  public boolean canShowInterstitial() {
    return AdControllerDefaults.canShowInterstitial(this);
  }

  @Override
  public boolean canShowNative() {
    return AdControllerDefaults.canShowNative(this);
  }

  @Override
  public boolean canShowSplash() {
    return AdControllerDefaults.canShowSplash(this);
  }

  /**
   * Show and close events carry no state here, so they have no effect on later checks.
   */
  @Override
  public void onAdShow(AdInfo info) {
    AdControllerDefaults.onAdShow(this, info);
  }

  @Override
  public void onAdClose(AdInfo info) {
    AdControllerDefaults.onAdClose(this, info);
  }

  @Nullable
  @Override
  public String onGetConfigJson() {
    // Returned directly rather than through the defaults; there is no config to read.
    return null;
  }

  @Override
  public boolean onCheck() {
    return AdControllerDefaults.onCheck(this);
  }

  @Override
  public String onGetExplain() {
    return AdControllerDefaults.onGetExplain(this);
  }
}

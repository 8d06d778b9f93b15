/*
 * Gates each ad type (interstitial, interstitial video, rewarded video, banner, splash, native)
 * behind switches and cooldowns read from a JSON config, falling back to a subclass default. Each
 * can-show check calls initConfig, which parses once and caches the result in mConfig. The
 * onAdShow and onAdClose callbacks update the shared timing state (firstTime, firstTimeBanner,
 * mInsStep, isFirstShow) that canShowInterstitial and canShowBanner later read. The interstitial
 * checks therefore depend on these callbacks being reported after each ad.
 */
package com.ixtafen.lib.ad.controller;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.config.ConfigManager;
import com.ixtafen.lib.core.util.GsonHolder;
import com.ixtafen.lib.event.EventManager;
import com.ixtafen.lib.event.info.AdEventInfo;
import com.ixtafen.lib.log.IxtafenLog;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * 增加控制插屏、激励、banner、splash、原生广告的开关，增加插屏cd时间
 */
public abstract class AdControllerA implements IAdController {
  @Nullable
  private CtrlConfig mConfig;
  /**
   * Number of upcoming interstitial checks to refuse; each refused check decrements it.
   */
  private int mInsStep = 0;
  /**
   * Selects firstCdTime instead of cdTime until an interstitial check first passes.
   */
  private boolean isFirstShow = true;
  /**
   * Time in milliseconds of the last banner close; 0 means no close has been recorded, so no
   * banner cooldown applies.
   */
  private long firstTimeBanner = 0;
  /**
   * Start of the interstitial cooldown, so the first cooldown counts from construction.
   */
  private long firstTime = System.currentTimeMillis();

  /**
   * A successful parse is cached. An empty or unparseable string returns onGetDefConfig on each
   * call without caching, so the JSON is read again next time.
   */
  @Nullable
  private CtrlConfig initConfig() {
    if (mConfig == null) {
      String json = onGetConfigJson();
      if (json != null && !json.isEmpty()) {
        try {
          mConfig = GsonHolder.getGson().fromJson(json, CtrlConfig.class);
        } catch (JsonParseException e) {
          mConfig = null;
        }
      }
    }
    if (mConfig == null) {
      return onGetDefConfig();
    }
    return mConfig;
  }

  @Override
  public boolean canCloseBanner() {
    CtrlConfig config = initConfig();
    // Closing is allowed only when a close cooldown is configured.
    return config != null && config.bannerCtrl.cdTimeOnClose > 0;
  }

  @Override
  public boolean canShowBanner() {
    CtrlConfig config = initConfig();
    if (config != null) {
      if (!config.bannerCtrl.mSwitch) {
        IxtafenLog.logAdInfo("【canShowBanner】该广告位已被关闭");
        return false;
      }
      long lockTime = config.bannerCtrl.cdTimeOnClose * 1000L;
      // Example: cdTimeOnClose 30 with the banner closed 10 s ago gives 30000 - 10000 = 20000 ms
      // left, so the banner is refused with 20 s logged.
      long cd = lockTime - (System.currentTimeMillis() - firstTimeBanner);
      if (firstTimeBanner > 0 && cd > 0) {
        IxtafenLog.logAdInfo("【canShowBanner】banner前面被关闭，如今CD剩余" + (cd / 1000L) + "秒");
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean canShowInterstitialVideo() {
    CtrlConfig config = initConfig();
    if (config != null && !config.insVideoCtrl.mSwitch) {
      IxtafenLog.logAdInfo("【canShowInterstitialVideo】该广告位已被关闭");
      return false;
    }
    // Also runs every interstitial check, including its side effects on mInsStep and isFirstShow.
    return canShowInterstitial();
  }

  @Override
  public boolean canShowInterstitial() {
    initConfig();
    CtrlConfig config = initConfig();
    if (config == null) return true;
    if (!config.insCtrl.mSwitch) {
      IxtafenLog.logAdInfo("【canShowInterstitial】该广告位已被关闭");
      return false;
    }
    int levelNum = onGetLevelNum();
    // -1 from onGetLevelNum disables the level gate; with the default offset 1, level 0 is
    // refused.
    if (levelNum > -1) {
      if (levelNum < config.insCtrl.offset) {
        IxtafenLog.logAdInfo("【canShowInterstitial】关卡数限制:" + levelNum + "/" + config.insCtrl.offset);
        return false;
      }
    }
    if (mInsStep <= 0) {
      long cd = (System.currentTimeMillis() - firstTime) / 1000L;
      // Example: 20 s after construction, firstCdTime 30 refuses with 10 s left. After the first
      // pass, cdTime (60 by default) applies.
      long cdTime = isFirstShow ? config.insCtrl.firstCdTime : config.insCtrl.cdTime;
      if (cd < cdTime) {
        IxtafenLog.logAdInfo("【canShowInterstitial】插屏CD剩余:" + (cdTime - cd) + "秒");
        EventManager.logEventWithAdInfo(new AdEventInfo.Builder("ad_call")
                .setAdType("interstitial").setFlags("cd").build());
        return false;
      }
      isFirstShow = false;
      return true;
    } else {
      // Refuses and uses up one skip, so a step of 2 blocks the next two checks.
      mInsStep--;
      IxtafenLog.logAdInfo("【canShowInterstitial】剩余免广告次数:" + mInsStep);
      return false;
    }
  }

  @Override
  public boolean canShowVideo() {
    CtrlConfig config = initConfig();
    if (config != null) {
      if (!config.videoCtrl.mSwitch) {
        IxtafenLog.logAdInfo("【canShowVideo】该广告位已被关闭");
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean canShowSplash() {
    CtrlConfig config = initConfig();
    if (config != null && !config.splashCtrl.mSwitch) {
      IxtafenLog.logAdInfo("【canShowSplash】该广告位已被关闭");
      return false;
    }
    return true;
  }

  @Override
  public boolean canShowNative() {
    CtrlConfig config = initConfig();
    if (config != null && !config.nativeCtrl.mSwitch) {
      IxtafenLog.logAdInfo("【canShowNative】该广告位已被关闭");
      return false;
    }
    return true;
  }

  @Override
  public void onAdShow(AdInfo info) {
    if (info.getType().equals("interstitial")
            || "interstitial_video".equals(info.getType())) {
      // Only reloads the skip count once the previous one is used up, so overlapping shows do not
      // extend it.
      if (mInsStep == 0) {
        CtrlConfig config = initConfig();
        if (null == config) return;
        if (config.insCtrl.step > 0) {
          mInsStep = config.insCtrl.step;
        }
      }
    }
  }

  @Override
  public void onAdClose(AdInfo info) {
    if ("interstitial".equals(info.getType())
            || "interstitial_video".equals(info.getType())) {
      // Restarts the interstitial cooldown from this close.
      firstTime = System.currentTimeMillis();
      // Reads only the parsed mConfig, so with a default-only config nothing is logged here.
      if (mConfig != null) {
        long cdTime = isFirstShow ? mConfig.insCtrl.firstCdTime : mConfig.insCtrl.cdTime;
        IxtafenLog.logAdInfo("看了插屏，CD重置为" + cdTime + "秒");
      }
    } else if ("video".equals(info.getType())) {
      if (mConfig != null) {
        int cdTime = isFirstShow ? mConfig.insCtrl.firstCdTime : mConfig.insCtrl.cdTime;
        long now = System.currentTimeMillis();
        // Caps elapsed time so at least afVideoTime remains. Example: cdTime 60, afVideoTime 20,
        // 50 s elapsed gives min(50000, 40000) = 40000, leaving 20 s. If afVideoTime exceeds
        // cdTime, the clamp to 0 restarts the full cooldown.
        long delta = Math.max(0, Math.min(now - firstTime, (cdTime - mConfig.insCtrl.afVideoTime) * 1000L));
        firstTime = System.currentTimeMillis() - delta;

        if (mConfig.insCtrl.afVideoTime > 0) IxtafenLog.logAdInfo("看了激励视频，免插屏" + mConfig.insCtrl.afVideoTime + "秒");
        if (mConfig.insCtrl.afVideoStep > 0) {
          // Replaces any remaining skip count rather than adding to it.
          mInsStep = mConfig.insCtrl.afVideoStep;
          IxtafenLog.logAdInfo("看了激励视频，免插屏" + mConfig.insCtrl.afVideoStep + "个");
        }
      }
    } else if ("banner".equals(info.getType())) {
      CtrlConfig config = initConfig();
      if (null != config && config.bannerCtrl.cdTimeOnClose > 0) {
        // Recorded only when a close cooldown exists, so canShowBanner is not blocked otherwise.
        firstTimeBanner = System.currentTimeMillis();
      }
    }
  }

  /**
   * 获取关卡数
   *
   * @return 关卡数, 不限制返回-1
   */
  public abstract int onGetLevelNum();

  /**
   * 获取默认配置
   *
   * @return 默认配置
   */
  public abstract CtrlConfig onGetDefConfig();

  @Nullable
  @Override
  public String onGetConfigJson() {
    // Reads the config under the key IxtafenAdConfigA, returning null if it is absent; subclasses
    // may override.
    return ConfigManager.getString("IxtafenAdConfigA", null);
  }

  @Override
  public boolean onCheck() {
    final CtrlConfig jsonConfig = initConfig();
    // True when no config exists or the five switches other than insVideoCtrl are all on.
    return jsonConfig == null || (jsonConfig.insCtrl.mSwitch && jsonConfig.bannerCtrl.mSwitch && jsonConfig.videoCtrl.mSwitch && jsonConfig.splashCtrl.mSwitch && jsonConfig.nativeCtrl.mSwitch);
  }

  @Nullable
  @Override
  public String onGetExplain() {
    String explain;
    // When all switches are on, describes the interstitial pacing; otherwise it lists the switch
    // states.
    if (onCheck()) {
      final CtrlConfig jsonConfig = initConfig();
      if (jsonConfig == null) return null;
      explain = "第" + jsonConfig.insCtrl.offset + "关起,cd" +
              jsonConfig.insCtrl.cdTime + "秒,间隔" +
              jsonConfig.insCtrl.step + "关,看激励免插屏" +
              jsonConfig.insCtrl.afVideoTime + "秒";
    } else {
      final CtrlConfig jsonConfig = initConfig();
      if (jsonConfig == null) return null;
      explain = String.format(Locale.getDefault(), "激励:%b,插屏:%b,banner:%b,开屏:%b,原生:%b",
              jsonConfig.videoCtrl.mSwitch,
              jsonConfig.insCtrl.mSwitch,
              jsonConfig.bannerCtrl.mSwitch,
              jsonConfig.splashCtrl.mSwitch,
              jsonConfig.nativeCtrl.mSwitch);
    }
    return explain;
  }

  @Keep
  public static class CtrlConfig {
    public InsCtrl insCtrl = new InsCtrl();
    public InsVideoCtrl insVideoCtrl = new InsVideoCtrl();
    public VideoCtrl videoCtrl = new VideoCtrl();
    public BannerCtrl bannerCtrl = new BannerCtrl();
    public SplashCtrl splashCtrl = new SplashCtrl();
    public NativeCtrl nativeCtrl = new NativeCtrl();

    @Keep
    public static class InsCtrl {
      /**
       * "switch" is a Java keyword, so the JSON key is mapped onto mSwitch.
       */
      @SerializedName("switch")
      public boolean mSwitch = true;
      /**
       * Times are in seconds, step counts interstitial checks to skip after a show, and offset is
       * the minimum level.
       */
      public int firstCdTime = 30;
      public int cdTime = 60;
      public int step = 0;
      public int offset = 1;
      /*看了激励是否免插屏（时间）*/
      public int afVideoTime = 0;
      /*看了激励是否免插屏（次数）*/
      public int afVideoStep = 0;
    }

    @Keep
    public static class InsVideoCtrl {
      @SerializedName("switch")
      public boolean mSwitch = true;
    }

    @Keep
    public static class VideoCtrl {
      @SerializedName("switch")
      public boolean mSwitch = true;
    }

    @Keep
    public static class BannerCtrl {
      @SerializedName("switch")
      public boolean mSwitch = true;
      /*被关闭后当前banner 间隔多少秒后 再出*/
      public int cdTimeOnClose = 0;
    }

    @Keep
    public static class SplashCtrl {
      @SerializedName("switch")
      public boolean mSwitch = true;
    }

    @Keep
    public static class NativeCtrl {
      @SerializedName("switch")
      public boolean mSwitch = true;
    }
  }
}

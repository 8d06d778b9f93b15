/*
 * Connects the app's ad layer to AppLovin MAX. init passes every configured unit code to the SDK,
 * and its completion callback loads all units for each registered handler. Interstitial and
 * rewarded ads sit in companion maps shared by all handler instances, and each one is held with a
 * weak reference to the activity that created it. Each handler owns its own banner view. The
 * listener classes forward SDK events to the HandlerAdListener and reload or retry through
 * DelayedManager. onDestroy tears down the ads tied to the dying activity and rebuilds them on the
 * newest live activity left on the stack.
 */
package com.ixtafen.easy.handler

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.easy.SDKEasy
import com.ixtafen.easy.anno.AdPlatform
import com.ixtafen.easy.anno.AdType
import com.ixtafen.easy.info.AdInfo
import com.ixtafen.easy.info.AdUnit
import com.ixtafen.easy.listener.HandlerAdListener
import com.ixtafen.easy.manager.DelayedManager
import com.ixtafen.easy.utils.LogUtil
import com.ixtafen.easy.utils.Tools
import com.ixtafen.lib.event.EventManager
import com.ixtafen.lib.log.IxtafenLog
import java.lang.ref.WeakReference

internal class MaxHandler : BaseHandler() {
  /**
   * Pairs a MAX ad with a weak reference to its creating activity. Every operation dispatches on
   * the runtime type of ad. For any type other than interstitial or rewarded, isReady is false and
   * load, show and destroy do nothing.
   */
  private inner class WeakReferenceAd<AD>(activity: Activity, val ad: AD) {
    val weakReferenceActivity = WeakReference(activity)
    val activityName: String = activity.javaClass.simpleName
    val activity
      get() = weakReferenceActivity.get()

    /**
     * Clearing the reference first makes isDestroy true from then on, even while the activity
     * itself is still alive.
     */
    fun destroy() {
      weakReferenceActivity.clear()
      when (ad) {
        is MaxInterstitialAd -> ad.destroy()
        is MaxRewardedAd -> ad.destroy()
      }
    }

    /**
     * True once the activity has been garbage-collected or destroy() has cleared the reference;
     * createAd and onDestroy use it to prune stale entries.
     */
    val isDestroy: Boolean
      get() = weakReferenceActivity.get() == null

    val isReady
      get() = when (ad) {
        is MaxInterstitialAd -> ad.isReady
        is MaxRewardedAd -> ad.isReady
        else -> false
      }

    fun loadAd() {
      when (ad) {
        is MaxInterstitialAd -> ad.loadAd()
        is MaxRewardedAd -> ad.loadAd()
      }
    }

    fun showAd() {
      when (ad) {
        is MaxInterstitialAd -> ad.showAd()
        is MaxRewardedAd -> ad.showAd()
      }
    }
  }

  companion object {
    /**
     * Computed once when the class loads. Interstitial and rewarded ads get a revenue listener
     * only when this is true, but banners always get one.
     */
    private val hasAdjust: Boolean = Tools.containsClass("com.adjust.sdk.Adjust")
    /**
     * Keyed by unit code and shared by every MaxHandler, so at most one interstitial per code
     * exists at a time, whichever activity created it.
     */
    private val insAdMap = mutableMapOf<String, WeakReferenceAd<MaxInterstitialAd>>()
    private val videoMap = mutableMapOf<String, WeakReferenceAd<MaxRewardedAd>>()
    private val handlerList = mutableListOf<MaxHandler>()
    private val sdkPlatformConfig = SDKEasy.getSdkPlatformConfig()
    /**
     * Kept in creation order, so the last entry is the newest activity; onDestroy rebuilds ads on
     * it.
     */
    private val stackActivityList = mutableListOf<WeakReference<Activity>>()
    /**
     * Set only in the SDK completion callback. Until then, loadAd, showAd and hasAd log an error
     * and return early.
     */
    private var isInit = false

    /**
     * Must be assigned by init before any ad callback or load reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: HandlerAdListener
    fun init(app: Context, listener: HandlerAdListener) {
      this.listener = listener
      val initConfig = AppLovinSdkSettings(app)
      val codeList = ArrayList<String>()
      sdkPlatformConfig.allUnit {
        codeList.add(it.code)
        EventManager.logEventWithParams(
          "max_init", mapOf(
            "ad_type" to it.type,
            "ad_unit" to it.code,
            "device_country" to SDKEasy.getCountryCode(),
          )
        )
      }
      // Logs a library error when more than three unit codes are configured; initialization still
      // goes ahead with all of them.
      if (codeList.size > 3) {
        IxtafenLog.logLibError("SdkEasy", "警告！警告！广告位多余3个，请检查")
      }
      initConfig.initializationAdUnitIds = codeList

      AppLovinSdk.getInstance(initConfig, app).setMediationProvider("max")
      // Handlers created before initialization finishes get their first loads here. For example,
      // two registered handlers and three units make six private loadAd calls, though banner units
      // do nothing there.
      AppLovinSdk.initializeSdk(app) {
        LogUtil.i("MAX SDK is initialized")
        isInit = true
        handlerList.forEach {
          sdkPlatformConfig.allUnit { unit ->
            it.loadAd(unit)
          }
        }
      }
    }
  }

  private var bannerView: MaxAdView? = null

  /**
   * Being an inner class, each listener sends events and retries through the handler instance that
   * created the ad, even when other handlers later reuse that ad from the shared map.
   */
  private inner class TJMaxAdListener(private val adUnit: AdUnit) : MaxAdListener {
    //region listener
    override fun onAdLoaded(ad: MaxAd?) {
      listener.onAdLoaded(toAdInfo(adUnit, ad))
      // Reports success under the same key that the failure paths retry on.
      DelayedManager.success("interstitial_load")
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
      listener.onAdLoadFail(toAdInfo(adUnit, null), toLog(error))
      // Schedules another load of this unit through DelayedManager on this handler's mainHandler;
      // onDestroy cancels anything still pending there.
      DelayedManager.retry(mainHandler, "interstitial_load") {
        loadAd(adUnit)
      }
    }

    override fun onAdClicked(ad: MaxAd?) {
      listener.onAdClick(toAdInfo(adUnit, ad))
    }

    override fun onAdDisplayed(ad: MaxAd?) {
      listener.onAdShowed(toAdInfo(adUnit, ad))
    }

    override fun onAdHidden(ad: MaxAd?) {
      listener.onAdClose(toAdInfo(adUnit, ad), false)
      // Starts loading the next ad as soon as the current one closes, so a later show can find one
      // ready.
      loadAd(adUnit)
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
      listener.onAdShowFail(toAdInfo(adUnit, ad), toLog(error))
      DelayedManager.retry(mainHandler, "interstitial_load") {
        loadAd(adUnit)
      }
    }
    //endregion
  }

  private inner class TJMaxRewardedAdListener(private val adUnit: AdUnit) : MaxRewardedAdListener {
    /**
     * Tracks whether a reward arrived during the current showing. Display resets it,
     * onUserRewarded sets it, and hide reports and clears it. For example, display, reward, hide
     * gives onAdClose(..., true), while display then hide gives false.
     */
    private var isReward = false

    //region listener
    override fun onAdLoaded(ad: MaxAd?) {
      listener.onAdLoaded(toAdInfo(adUnit, ad))
      DelayedManager.success("video_load")
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
      listener.onAdLoadFail(toAdInfo(adUnit, null), toLog(error))
      DelayedManager.retry(mainHandler, "video_load") {
        loadAd(adUnit)
      }
    }

    override fun onAdClicked(ad: MaxAd?) {
      listener.onAdClick(toAdInfo(adUnit, ad))
    }

    override fun onAdDisplayed(ad: MaxAd?) {
      isReward = false
      listener.onAdShowed(toAdInfo(adUnit, ad))
    }

    override fun onAdHidden(ad: MaxAd?) {
      listener.onAdClose(toAdInfo(adUnit, ad), isReward)
      isReward = false
      loadAd(adUnit)
    }

    /**
     * A show failure here is reported as a show failure, like the interstitial listener.
     */
    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
      listener.onAdShowFail(toAdInfo(adUnit, ad), toLog(error))
      DelayedManager.retry(mainHandler, "video_load") {
        loadAd(adUnit)
      }
    }

    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
      isReward = true
      listener.onAdRewarded(toAdInfo(adUnit, ad))
    }

    override fun onRewardedVideoStarted(ad: MaxAd?) {
    }

    override fun onRewardedVideoCompleted(ad: MaxAd?) {
    }
    //endregion
  }

  /**
   * Unlike the full-screen listeners, hiding a banner does not reload it; a failed load is retried
   * under the banner_load key.
   */
  private inner class TJMaxAdViewAdListener(private  val adUnit: AdUnit) : MaxAdViewAdListener {
    var isLoaded = false

    //region listener
    override fun onAdLoaded(ad: MaxAd?) {
      isLoaded = true
      listener.onAdLoaded(toAdInfo(adUnit, ad))
      DelayedManager.success("banner_load")
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
      listener.onAdLoadFail(toAdInfo(adUnit, null), toLog(error))
      DelayedManager.retry(mainHandler, "banner_load") {
        loadAd(adUnit)
      }
    }

    override fun onAdClicked(ad: MaxAd?) {
      listener.onAdClick(toAdInfo(adUnit, ad))
    }

    override fun onAdDisplayed(ad: MaxAd?) {
      listener.onAdShowed(toAdInfo(adUnit, ad))
    }

    override fun onAdHidden(ad: MaxAd?) {
      listener.onAdClose(toAdInfo(adUnit, ad), false)
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
      listener.onAdShowFail(toAdInfo(adUnit, ad), toLog(error))
    }

    override fun onAdCollapsed(ad: MaxAd?) {
    }

    override fun onAdExpanded(ad: MaxAd?) {
    }
    //endregion
  }

  private inner class TJMaxAdRevenueListener(private val adUnit: AdUnit) : MaxAdRevenueListener {
    override fun onAdRevenuePaid(ad: MaxAd?) {
      listener.onAdRevenuePaid(toAdInfo(adUnit, ad))
    }
  }

  /**
   * For each interstitial and video unit, first drops an entry whose activity is gone, then
   * creates an ad only if none remains. A live ad bound to another activity is therefore reused,
   * not replaced.
   */
  private fun createAd(activity: Activity) {
    sdkPlatformConfig.foreachUnit("interstitial") {
      if (insAdMap.contains(it.code)) {
        val oldAd = insAdMap[it.code]
        if (oldAd != null && oldAd.isDestroy) {
          insAdMap.remove(it.code)
          LogUtil.d("[createAd][ins][isDestroy]:${oldAd.activityName}")
        }
      }
      if (!insAdMap.contains(it.code)) {
        val ad = MaxInterstitialAd(it.code, activity)
        ad.setListener(TJMaxAdListener(it))
        if (hasAdjust)
          ad.setRevenueListener(TJMaxAdRevenueListener(it))
        insAdMap[it.code] = WeakReferenceAd(activity, ad)
        LogUtil.i("[createAd][ins][new]:${insAdMap[it.code]?.activityName}")
      }
    }
    sdkPlatformConfig.foreachUnit("video") {
      if (videoMap.contains(it.code)) {
        val oldAd = videoMap[it.code]
        if (oldAd != null && oldAd.isDestroy) {
          videoMap.remove(it.code)
          LogUtil.i("[createAd][video][isDestroy]:${oldAd.activityName}")
        }
      }
      if (!videoMap.contains(it.code)) {
        // The rewarded ad comes from MaxRewardedAd.getInstance, not a constructor, and gets its
        // listener and revenue listener set the same way.
        val ad = MaxRewardedAd.getInstance(it.code, activity)
        ad.setListener(TJMaxRewardedAdListener(it))
        if (hasAdjust)
          ad.setRevenueListener(TJMaxAdRevenueListener(it))
        videoMap[it.code] = WeakReferenceAd(activity, ad)
        LogUtil.i("[createAd][video][new]:${videoMap[it.code]?.activityName}")
      }
    }
  }

  /**
   * Registers this handler so the init callback can load for it, and pushes the activity onto the
   * stack before creating the ads.
   */
  override fun onCreate(activity: Activity) {
    handlerList.add(this)
    stackActivityList.add(WeakReference(activity))
    createAd(activity)
  }

  override fun onPause(activity: Activity) {

  }

  override fun onResume(activity: Activity) {

  }

  override fun onDestroy(activity: Activity) {
    super.onDestroy(activity)
    var isDestroy = false
    // Ads are shared across activities but bound to the activity that created them, so any ad
    // whose activity is gone or is this one gets destroyed. One such ad is enough to trigger the
    // rebuild below.
    insAdMap.forEach {
      if (it.value.activity == null || it.value.activity == activity) {
        it.value.destroy()
        isDestroy = true
      }
    }
    videoMap.forEach {
      if (it.value.activity == null || it.value.activity == activity) {
        it.value.destroy()
        isDestroy = true
      }
    }
    // Walks from the end so that removeAt never shifts indices not yet visited. The post-decrement
    // means size + 1 is the index just read. For example, destroying B in [A, B, C] keeps C, then
    // reads B at 1 and removes index 1.
    var size = stackActivityList.size - 1
    while (size >= 0) {
      val stackActivity = stackActivityList[size--].get()
      if (stackActivity == null || stackActivity == activity) {
        stackActivityList.removeAt(size + 1)
      }
    }
    LogUtil.i("[onDestroy]:${stackActivityList.size}")
    // After a teardown the destroyed entries are pruned from the maps, then each missing ad is
    // recreated on the newest live activity left on the stack and every ad is reloaded. Banners
    // are skipped because each handler owns its own bannerView.
    if (isDestroy) {
      // Removing through values deletes the map entries themselves. The entries destroyed above
      // count as destroyed because destroy() cleared their references.
      insAdMap.values.removeAll { it.isDestroy }
      videoMap.values.removeAll { it.isDestroy }
      if (stackActivityList.isNotEmpty()) {
        // If the newest stack entry has already been collected, nothing is rebuilt until a later
        // createAd call.
        stackActivityList.last().get()?.let {
          createAd(it)
          sdkPlatformConfig.allUnit {
            if (it.type != "banner") {
              loadAd(it)
            }
          }
        }
      }
    }
    // Unregisters the handler, releases its own banner, and drops every callback and message
    // pending on mainHandler, including retries queued by this handler's listeners.
    handlerList.remove(this)
    bannerView?.destroy()
    bannerView = null
    mainHandler.removeCallbacksAndMessages(null)
  }

  /**
   * Banner units are ignored here because banners load in createBanner. onAdStartLoad is reported
   * for interstitial and video even when no map entry exists and so no load actually ran.
   */
  private fun loadAd(unit: AdUnit) {
    if (!isInit) {
      LogUtil.e("Max sdk is not init!")
      return
    }
    LogUtil.i("[loadAd]:${unit.type},${unit.code}")
    when (unit.type) {
      "interstitial" -> {
        insAdMap[unit.code]?.loadAd()
        listener.onAdStartLoad(toAdInfo(unit, null))
      }

      "video" -> {
        videoMap[unit.code]?.loadAd()
        listener.onAdStartLoad(toAdInfo(unit, null))
      }

      "banner" -> {

      }
    }
  }

  /**
   * Runs createAd first so the map holds an ad for this unit before loading it.
   */
  override fun loadAd(adUnit: AdUnit, activity: Activity) {
    createAd(activity)
    loadAd(adUnit)
  }

  override fun onCreateBanner(group: ViewGroup?, activity: Activity) {
    super.onCreateBanner(group, activity)
  }

  /**
   * Interstitial and video are shown from the shared maps; a banner unit instead builds or
   * reattaches this handler's banner view.
   */
  override fun showAd(adUnit: AdUnit, activity: Activity) {
    if (!isInit) {
      LogUtil.e("Max sdk is not init!")
      return
    }
    createAd(activity)
    when (adUnit.type) {
      "interstitial" -> insAdMap[adUnit.code]?.showAd()

      "video" -> videoMap[adUnit.code]?.showAd()

      "banner" -> createBanner(activity)

    }
  }

  override fun agreePrivacy(context: Context) {

  }

  /**
   * Detaches and pauses the banner but keeps the view, so a later createBanner can reattach it
   * without reloading.
   */
  override fun hideAd(adUnit: AdUnit, activity: Activity) {
    if (adUnit.type == "banner") {
      bannerView?.let {
        bannerLayout?.removeAllViews()
        it.visibility = View.GONE
        it.stopAutoRefresh()
      }
    }
  }

  override fun hasAd(adUnit: AdUnit, activity: Activity): Boolean {
    // Banner units report true before the init check, so they count as available even before the
    // SDK finishes initializing.
    if (adUnit.type == "banner") return true
    if (!isInit) {
      LogUtil.e("Max sdk is not init!")
      return false
    }
    // May create a fresh, unloaded ad for this activity, in which case isReady is false.
    createAd(activity)
    return when (adUnit.type) {
      "interstitial" -> {
        insAdMap[adUnit.code]?.isReady ?: false
      }

      "video" -> {
        videoMap[adUnit.code]?.isReady ?: false
      }

      "banner" -> {
        true
      }

      else -> false
    }
  }

  /**
   * With several banner units, the first one builds the view. Each later unit takes the else
   * branch, reattaches the same view and replaces its listener. A missing bannerLayout skips that
   * unit.
   */
  private fun createBanner(activity: Activity) {
    sdkPlatformConfig.foreachUnit("banner") {
      if (bannerView == null) {
        val layout = bannerLayout ?: return@foreachUnit
        layout.removeAllViews()
        bannerView = MaxAdView(it.code, activity)
        bannerView?.setRevenueListener(TJMaxAdRevenueListener(it))
        bannerView?.let { ad ->
          ad.setListener(TJMaxAdViewAdListener(it))
          // getBannerHeight returns the adaptive banner height in dp; it is converted to pixels
          // here and applied to both the ad view and its container.
          val heightPx: Int = AppLovinSdkUtils.dpToPx(activity, getBannerHeight(activity))
          ad.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            heightPx
          )
          layout.layoutParams?.let { layoutParams ->
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = heightPx
            layout.layoutParams = layoutParams
          } ?: IxtafenLog.e("layoutParams为null")
          ad.setExtraParameter("adaptive_banner", "true");
          layout.addView(ad)
          ad.startAutoRefresh()
          ad.loadAd()
          listener.onAdStartLoad(toAdInfo(it, null))
        }
      } else {
        // Reuses the existing view: it re-adds it to the container, replaces its listener, makes
        // it visible and restarts auto-refresh without calling loadAd again.
        val layout = bannerLayout ?: return@foreachUnit
        layout.removeAllViews()
        layout.addView(bannerView)
        val adListener = TJMaxAdViewAdListener(it)
        bannerView?.setListener(adListener)
        bannerView?.visibility = View.VISIBLE
        bannerView?.startAutoRefresh()
      }
    }
  }

  override fun getBannerHeight(activity: Activity) : Int{
    return MaxAdFormat.BANNER.getAdaptiveSize(activity).height
  }

  fun toLog(e: MaxError?) : String {
    // A null error renders each field as "null" instead of throwing.
    return "code:${e?.code},msg:${e?.message},other:${e?.adLoadFailureInfo}"
  }

  /**
   * The platform is set only when a MaxAd is present, so infos built for load failures and load
   * starts carry no platform.
   */
  private fun toAdInfo(unit: AdUnit, ad: MaxAd?) = AdInfo().apply {
    code = unit.code
    type = AdType.formatMaxType(unit.type)
    obj = ad
    if (ad != null) {
      platform = AdPlatform.formatMaxPlatform(ad.networkName)
    }
  }
}

/*
 * Bridges the generic ad-handler contract to the static SDKAgent API, forwarding lifecycle hooks,
 * privacy consent, and show/has/hide requests. The companion init must run with the Application
 * first. It configures the SDK and registers an InnerListener, which turns each SDK callback into
 * an AdInfo and passes it to the HandlerAdListener. onInit then turns off automatic policy
 * display, records consent and starts loading. Because loadAd is empty, loading happens only in
 * onInit, and every show and has call passes the same page key.
 */
package com.ixtafen.easy.handler

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.Gravity

import com.ixtafen.easy.anno.AdPlatform
import com.ixtafen.easy.anno.AdType
import com.ixtafen.easy.info.AdInfo
import com.ixtafen.easy.info.AdUnit
import com.ixtafen.easy.listener.HandlerAdListener
import com.ralvodex.ads.model.AdBase
import com.ralvodex.sdk.AdListener
import com.ralvodex.sdk.BaseApplication
import com.ralvodex.sdk.SDKAgent

internal class QixunHandler : BaseHandler() {

    /**
     * Adapts SDK callbacks to HandlerAdListener; init registers one instance, so its reward flag
     * spans every ad the SDK reports.
     */
    private class InnerListener(private val listener: HandlerAdListener) : AdListener() {

        /**
         * Set by onRewarded and reported with a later close, so the close callback can tell
         * whether a reward came first.
         */
        private var isRewarded = false

        override fun onAdShow(adBase: AdBase?) {
            listener.onAdShowed(adBase.toAdInfo())
        }

        override fun onAdNoFound(adBase: AdBase?) {
            // A no-fill is reported as a load failure with an empty message, since the SDK
            // callback carries no reason.
            listener.onAdLoadFail(adBase.toAdInfo(), "")
        }

        override fun onAdLoadSucceeded(adBase: AdBase?) {
            listener.onAdLoaded(adBase.toAdInfo())
        }

        override fun onAdClicked(adBase: AdBase?) {
            listener.onAdClick(adBase.toAdInfo())
        }

        override fun onAdClosed(adBase: AdBase?) {
            // The flag is passed before it is cleared: onRewarded followed by onAdClosed for a
            // "video" reports true, then resets to false so the next ad starts unrewarded.
            listener.onAdClose(adBase.toAdInfo(), isRewarded)
            // Only video and interstitial closes with a non-null adBase clear the flag; a banner
            // close or a null adBase leaves it unchanged.
            if (adBase != null && (adBase.type == "video" || adBase.type == "interstitial")) {
                isRewarded = false
            }
        }

        override fun onAdError(adBase: AdBase?, s: String?, e: Exception?) {
            // A null text or exception appears as "null" inside the combined message.
            listener.onAdError(adBase.toAdInfo(), "msg:$s,exception:${e?.message}")
        }

        override fun onRewarded(adBase: AdBase?) {
            isRewarded = true
            listener.onAdRewarded(adBase.toAdInfo())
        }

        override fun onAdStartLoad(adBase: AdBase?) {
            listener.onAdStartLoad(adBase.toAdInfo())
        }

    }

    override fun getOnlineParam(key: String): String? {
        return SDKAgent.getOnlineParam(key)
    }

    override fun onInit(activity: Activity) {
        super.onInit(activity)
        // Order matters: automatic policy display is turned off and consent is recorded before
        // onLoadAds starts loading.
        SDKAgent.autoShowPolicy(false)
        SDKAgent.setPolicyResult(true)
        SDKAgent.onLoadAds(activity)
    }

    override fun onCreate(activity: Activity) {
        SDKAgent.onCreate(activity)
    }

    override fun onResume(activity: Activity) {
        SDKAgent.onResume(activity)
    }

    override fun onPause(activity: Activity) {
        SDKAgent.onPause(activity)
    }

    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        SDKAgent.onDestroy(activity)
    }

    override fun agreePrivacy(context: Context) {
        SDKAgent.setPolicyResult(true)
    }

    /**
     * Intentionally empty; ads come from SDKAgent.onLoadAds in onInit, so calls here do nothing.
     */
    override fun loadAd(adUnit: AdUnit, activity: Activity) {

    }

    override fun showAd(adUnit: AdUnit, activity: Activity) {
        // Unknown types are ignored. A banner reads gravity and Y offset from the unit's
        // parameters, falling back to Gravity.BOTTOM and 0f when a value is missing or
        // unparseable, as with "abc".
        when (adUnit.type) {
            "interstitial" -> SDKAgent.showInterstitial(PAGE_TYPE)
            "video" -> SDKAgent.showVideo(PAGE_TYPE)
            "banner" -> SDKAgent.showBanner(
                activity,
                adUnit.getParameter(AdUnit.PARAMETER_BANNER_GRAVITY).getInt(Gravity.BOTTOM),
                adUnit.getParameter(AdUnit.PARAMETER_BANNER_TRANSLATION_Y).getFloat(0f)
            )
        }
    }

    /**
     * Any type other than the three listed reports no ad.
     */
    override fun hasAd(adUnit: AdUnit, activity: Activity): Boolean {
        return when (adUnit.type) {
            "interstitial" -> SDKAgent.hasInterstitial(PAGE_TYPE)
            "video" -> SDKAgent.hasVideo(PAGE_TYPE)
            "banner" -> SDKAgent.hasBanner(PAGE_TYPE)
            else -> false
        }
    }

    /**
     * There is no hide call for video, and other types are ignored.
     */
    override fun hideAd(adUnit: AdUnit, activity: Activity) {
        if (adUnit.type == "interstitial") {
            SDKAgent.hideInterstitial(activity)
        } else if (adUnit.type == "banner") {
            SDKAgent.hideBanner(activity)
        }
    }

    override fun getBannerHeight(activity: Activity): Int {
        // Reports the SDK's banner height whatever activity is passed.
        return SDKAgent.getAdmobBannerHeight()
    }

    companion object {

        private const val PAGE_TYPE = "main"

        /**
         * Each call registers a fresh InnerListener whose reward flag starts at false.
         */
        fun init(app: Application, listener: HandlerAdListener) {
            BaseApplication.init(app)
            SDKAgent.setTransparentNavBar(true)
            SDKAgent.setHomeShowInterstitial(false)
            SDKAgent.setVersionCheckEnable(false)
            SDKAgent.setAdListener(InnerListener(listener))
        }

        /**
         * A null ad gives a default AdInfo with "unknown" type and platform, empty code and null
         * obj. Otherwise the SDK type and name are mapped through the AdType and AdPlatform
         * converters, and the raw ad is kept in obj.
         */
        private fun AdBase?.toAdInfo(): AdInfo {
            val adInfo = AdInfo()
            if (this == null) return adInfo
            adInfo.code = adId
            adInfo.type = AdType.toQixunType(type)
            adInfo.platform = AdPlatform.toQixunPlatform(name)
            adInfo.obj = this
            return adInfo
        }

    }

}

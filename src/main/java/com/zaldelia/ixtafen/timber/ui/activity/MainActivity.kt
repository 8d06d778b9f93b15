/*
 * Runs the game's start-up screen: it adds a loading overlay with a logo animation, a bottom
 * banner container, billing, a privacy prompt and a background service. Loading ends after two
 * events in either order, the logo animation finishing and initAfterSplash being called, and
 * pendingSteps counts them down so the overlay fades only after both. onPreLayout adds the ad
 * container and onPostLayout lays the overlay over it. Billing products are registered in
 * onCreate, but recovery of stuck purchases waits for initAfterSplash. Lifecycle calls are
 * forwarded to IxtafenSdk, and the static running flag is true from onCreate until onDestroy.
 */
package com.zaldelia.ixtafen.timber.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import com.bz.simplesdk.adviewdomestic.AdViewDomestic
import com.ixtafen.lib.ad.AdManager2
import com.ixtafen.lib.billing.BillingManager
import com.ixtafen.lib.billing.core.info.BillingEasyResult
import com.ixtafen.lib.billing.core.info.PurchaseHistoryInfo
import com.ixtafen.lib.billing.core.info.PurchaseInfo
import com.ixtafen.lib.event.EventManager
import com.ixtafen.lib.sdk.IxtafenSdk
import com.ixtafen.lib.sdk.callback.PolicyListener
import com.zaldelia.ixtafen.timber.MainApplication
import com.zaldelia.ixtafen.timber.config.AppConfig
import com.zaldelia.ixtafen.timber.config.SPConfig
import com.zaldelia.ixtafen.timber.service.LumberOutService
import com.zaldelia.ixtafen.timber.ui.base.BasePlayerActivity
import com.zaldelia.ixtafen.timber.util.SystemUiHelper
import com.zaldelia.ixtafen.timber.util.UnityBridge
import com.zaldelia.lib.ixtafen.ads2.AppLovinPrivacy
import com.zaldelia.lib.ixtafen.ads2.PrivacyDisagreeHandler
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.lib.ui.imp.AnimatorEndListener
import com.wood.lumber.out.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * File：MainActivity
 **/
class MainActivity : BasePlayerActivity() {

    /**
     * Null before onPostLayout runs and again after the fade removes it.
     */
    private var loadingView: View? = null
    /**
     * Null until onPreLayout runs; getAdContainer returns it as is.
     */
    private var adContainer: FrameLayout? = null
    //加载中的步骤
    private var pendingSteps = 2
    private var isFirstRun = true

    private fun hideLoadingView() {
        // Fades out over 380 ms, then removes the overlay from its parent and clears the field.
        // After that, adjustBottomOffset returns at once.
        loadingView?.animate()?.alpha(0f)
            ?.setDuration(380)
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    (loadingView!!.parent as ViewGroup).removeView(loadingView)
                    loadingView = null
                }
            })?.start()
    }

    private fun onStepDone() {
        adjustBottomOffset()
        // For example, if the logo animation ends first, 2 drops to 1. When initAfterSplash is
        // called later, 1 drops to 0, which reports "enter_main_scene" and starts the fade.
        pendingSteps--
        if (pendingSteps == 0) {
            UnityBridge.reportAppStartState("enter_main_scene")
            hideLoadingView()
        }
    }

    private fun saveVersionCode() {
        val conf = SPConfig.GET_INIT_USER_VERSION_CODE
        // A stored 0 means no version has been recorded yet, so only the first version seen is
        // kept and later updates never overwrite it.
        if (conf.value == 0) {
            try {
                val packageInfo =
                    packageManager.getPackageInfo(packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From Android P on, the long version code is cut to an Int; older releases
                    // use the plain versionCode.
                    conf.value = packageInfo.longVersionCode.toInt()
                } else {
                    conf.value = packageInfo.versionCode
                }
            } catch (e: Exception) {
                // On failure the value stays 0, so the next launch tries again.
                e.printStackTrace()
            }
        }
    }

    //开始炫酷的logo动画
    private fun startLogoAnimation() {
        // Runs from a post in onPostLayout, so the overlay is already in the hierarchy. After a
        // 100 ms delay the logo scales to 1 over 800 ms with an overshoot tension of 3, and its
        // end counts as one loading step.
        val logoLayout = loadingView!!.findViewById<View>(R.id.fl_logo)!!
        val logo: View = logoLayout.findViewById<View>(R.id.iv_logo)!!
        logo.alpha = 1f
        logo.visibility = View.VISIBLE
        logo.animate()
            .setStartDelay(100)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(800)
            .setInterpolator(OvershootInterpolator(3f))
            .setListener(object : AnimatorEndListener() {
                override fun onAnimationEnd(animator: Animator) {
                    onStepDone()
                }
            })
    }

    private fun adjustBottomOffset() {
        if (loadingView == null) return
        // A height of 0 means the window has not been laid out yet, so nothing is measured.
        if (window.decorView.height > 0) {
            val view = loadingView!!.findViewById<View>(R.id.view)!!
            val location = intArrayOf(0, 0)
            view.getLocationInWindow(location)
            // Example: with a decor height of 2400 the limit is 240, so y = 80 is stored and y =
            // 300 is ignored.
            val y = location[1]
            // 只接受合理范围内的状态栏偏移
            if (y > 0 && y < window.decorView.height / 10) {
                SystemUiHelper.updateStoredUiFlags(y)
            }
        }
    }

    private fun setupBilling() {
        // The history query runs only while the no-ads flag is still false. Each "noads" product
        // found sets the flag and sends "remove_ad" to Unity, once per match.
        if (!IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.getValue<Boolean>()) {
            BillingManager.queryPurchaseHistory("inapp-consumable") { billingResult: BillingEasyResult, purchaseHistories: List<PurchaseHistoryInfo> ->
                if (billingResult.isSuccess) {
                    for (history in purchaseHistories) {
                        for (product in history.productList) {
                            if (product.code == "noads") {
                                IxtaFenConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.setValue(true)
                                UnityBridge.sendMsgToUnity("remove_ad")
                            }
                        }
                    }
                }
            }
        }
        // Purchases returned here are reported to Unity with price "0" and product type 3, and
        // each token is retried with consumePurchase.
        BillingManager.queryPurchases("inapp-consumable") { billingResult: BillingEasyResult, purchases: List<PurchaseInfo> ->
            if (billingResult.isSuccess && purchases.isNotEmpty()) {
                // Each product adds an entry such as {"code":"inapp_diamond_lv1","price":"0"}. The
                // purchase's token is consumed after its products are added, and one message for
                // all purchases is sent after the loop.
                val info = JSONArray()
                try {
                    for (purchase in purchases) {
                        //这里是消耗失败的
                        val list = purchase.productList
                        for (product in list) {
                            val `object` = JSONObject()
                            `object`.put("code", product.code)
                            `object`.put("price", "0")
                            info.put(`object`)
                        }
                        BillingManager.consumePurchase(purchase.purchaseToken)
                    }
                    //这里要把消耗失败的购买信息通知U3D
                    UnityBridge.sendMsgToUnity("key_buy_err_reset", "key_product_type", 3, "info", info.toString())
                } catch (e: JSONException) {
                }
            }
        }
        // Same as above for subscriptions, reported with product type 1 and each token retried
        // with acknowledge.
        BillingManager.queryPurchases("subs") { billingResult: BillingEasyResult, purchases: List<PurchaseInfo> ->
            if (billingResult.isSuccess && purchases.isNotEmpty()) {
                // Built the same way as the consumable list, but each token is acknowledged
                // instead of consumed.
                val info = JSONArray()
                try {
                    for (purchase in purchases) {
                        //这里是确认失败的
                        val list = purchase.productList
                        for (product in list) {
                            val `object` = JSONObject()
                            `object`.put("code", product.code)
                            `object`.put("price", "0")
                            info.put(`object`)
                        }
                        BillingManager.acknowledge(purchase.purchaseToken)
                    }
                    //这里要把确认失败的购买信息通知U3D
                    UnityBridge.sendMsgToUnity("key_buy_err_reset", "key_product_type", 1, "info", info.toString())
                } catch (e: JSONException) {
                }
            }
        }
    }

    override fun attachBaseContext(context: Context) {
        // The base context is wrapped by IxtafenSdk before the superclass sees it.
        super.attachBaseContext(IxtafenSdk.attachBaseContext(context, this))
    }

    override fun onPreLayout(parentView: ViewGroup) {
        super.onPreLayout(parentView)
        // adbanner 填充容器
        adContainer = FrameLayout(this)
        val adh = AdManager2.getAdCount(MainApplication.getAppContext())
        // The banner is 3/8 of the screen wide, so a 1080 px screen gives 405 px. Its height comes
        // from AdManager2.getAdCount, and it is anchored at bottom centre.
        val adContainerLp = FrameLayout.LayoutParams(ScreenUtils.getScreenWidth() * 3 / 8, adh)
        adContainerLp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        parentView.addView(adContainer, adContainerLp)
    }

    override fun onPostLayout(parentView: ViewGroup) {
        super.onPostLayout(parentView)
        val layoutInflater = LayoutInflater.from(this)
        // The parent is passed only so the view inflates with matching layout params, which are
        // then replaced with MATCH_PARENT. The overlay is added after the ad container, so it
        // draws above it.
        loadingView = layoutInflater.inflate(R.layout.view_loading, parentView, false)
        loadingView!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        parentView.addView(loadingView)
        // Posting delays the animation until the overlay is attached.
        loadingView!!.post { startLogoAnimation() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These two calls run before super.onCreate, ahead of the base player's own setup.
        AdViewDomestic.run(this)
        IxtafenSdk.onCreate(this)
        super.onCreate(savedInstanceState)
        running = true

        // Unbound with null in onDestroy.
        UnityBridge.bindMainActivity(this)
        if (AppConfig.isDebug) {
            EventManager.setUserProperty("is_debug", true)
        }

        UnityBridge.reportAppStartState("loading_res_start")


        val proList = listOf("inapp_diamond_lv1","inapp_diamond_lv2","inapp_diamond_lv3","inapp_diamond_lv4","inapp_diamond_lv5","inapp_manager_offline")
        // Products are registered before initialize. Auto consume and acknowledge are then
        // switched on.
        BillingManager.addProducts("inapp-consumable", *proList.toTypedArray())
        BillingManager.initialize(this)
        BillingManager.setAutoConsume(true)
        BillingManager.setAutoAcknowledge(true)

        saveVersionCode()
        // The privacy check runs before the service starts, but it does not block it; the service
        // starts whether or not a dialog is shown.
        showPrivacyIfNeeded()
        startService(Intent(this, LumberOutService::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
        IxtafenSdk.onDestroy(this)
        UnityBridge.bindMainActivity(null)
    }

    override fun onPause() {
        super.onPause()
        IxtafenSdk.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        IxtafenSdk.onResume(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Each time focus returns, the offset is remeasured and immersive mode is applied again.
        if (hasFocus) {
            adjustBottomOffset()
        }
        if (hasFocus) {
            val window = window
            SystemUiHelper.applyUiStyle(window!!, immersive = true)
        }
    }

    private fun showPrivacyIfNeeded() {
        val isShowPolicy: Boolean = SPConfig.IS_SHOW_POLICY.value()
        // The dialog shows only when SPConfig enables it and privacy has not already been
        // accepted.
        if (isShowPolicy && !IxtafenSdk.isAgreePrivacy()) {
            IxtafenSdk.showPrivacyDialog(this, object : PolicyListener {
                override fun onAccept() {
                    // On acceptance, user consent is set to true, and the age-restricted and
                    // do-not-sell flags are set to false.
                    AppLovinPrivacy.setHasUserConsent(true,this@MainActivity)
                    AppLovinPrivacy.setAgeRestricted(false,this@MainActivity)
                    AppLovinPrivacy.setDoNotSell(false,this@MainActivity)
                }

                override fun onDisagree() {
                    PrivacyDisagreeHandler.handle(this@MainActivity)
                }

                // Back presses are ignored here.
                override fun onBackPressed() {
                }
            })
        }
    }

    fun reportLoadingCompleted() {
        // Only reports a state; it does not count as a loading step.
        UnityBridge.reportAppStartState("loading_res_completed")
    }


    fun initAfterSplash() {
        // Counts the second loading step, then starts billing recovery.
        onStepDone()
        setupBilling()
    }

    fun getAdContainer(): ViewGroup? {
        return adContainer
    }

    companion object {
        /**
         * Static, so its value is shared by every instance of the activity.
         */
        private var running = false

        fun isRunning(): Boolean {
            return running
        }
    }
}

/*
 * Base Application for apps built on this library. Subclasses override the open properties to
 * switch analytics, attribution and ad features, and onCreate copies those choices into companion
 * fields so that code without an Application reference can read them. onCreate then initializes
 * the enabled SDKs and registers a lifecycle listener that passes resume, pause and destroy on to
 * them and releases ads once the created-activity count returns to zero. APPCONTEXT and
 * mainHandler are process-wide, and APPCONTEXT can be read only after onCreate has run.
 */
package com.zaldelia.lib.ixtafen

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.multidex.MultiDex
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.ixtafen.nativead.NativeAdManager
import com.zaldelia.lib.ixtafen.ads2.AdManager2
import com.zenratra.sdk.dataacqu.YFDataAgent
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

abstract class IxtafenApplication : Application() {

    /**
     * The open instance switches take effect only through the copies that onCreate makes into the
     * companion object.
     */
    open val isLoggingEnabled: Boolean
        get() = true

    open val adjustToken: String
        get() = getString(R.string.adjust_token)

    /**
     * No default, so each subclass must declare whether it is a debug build.
     */
    abstract val isDebugBuild: Boolean

    open val isUmengEnabled: Boolean
        get() = true

    /**
     * 是否启用原生广告通道（仅在跟踪总开关也开启时生效）。
     */
    open val isNativeAdEnabled: Boolean
        get() = true

    open val isCrashlyticsEnabled: Boolean
        get() = true

    open val isFirebaseEnabled: Boolean
        get() = true

    open val isAdsEnabled: Boolean
        get() = true

    open val isAdjustEnabled: Boolean
        get() = true

    /**
     * Unlike most of the switches here it defaults to false, so YFDataAgent stays off unless a
     * subclass opts in.
     */
    open val isYfDataEnabled: Boolean
        get() = false

    open val isTrackingEnabled: Boolean
        get() = true

    open val storeChannel: String
        get() = getString(R.string.store_channel)

    open val umengSdkKey: String
        get() = getString(R.string.umeng_sdk_key)

    /**
     * MultiDex is installed as soon as the base context is attached, before onCreate and any SDK
     * initialization runs.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        APPCONTEXT = this

        // Until these assignments run, the companion getters return the companion defaults rather
        // than the subclass overrides.
        debugBuild = isDebugBuild
        loggingEnabled = isLoggingEnabled
        adjustEnabled = isAdjustEnabled
        yfDataEnabled = isYfDataEnabled
        umengEnabled = isUmengEnabled
        trackingEnabled = isTrackingEnabled
        crashlyticsEnabled = isCrashlyticsEnabled
        adsEnabled = isAdsEnabled
        firebaseEnabled = isFirebaseEnabled

        if (isUmengEnabled) {
            // preInit runs before init with the same key and channel; init uses the phone device
            // type and passes null as its last argument.
            UMConfigure.preInit(this, umengSdkKey, storeChannel)
            UMConfigure.init(this, umengSdkKey, storeChannel, UMConfigure.DEVICE_TYPE_PHONE, null)
        }
        if (isAdjustEnabled) {
            // The config always targets the production environment whatever isDebugBuild says, and
            // apply hands it to Adjust.onCreate as this.
            AdjustConfig(this, adjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION).apply {
                Adjust.onCreate(this)
            }
        }
        if (isYfDataEnabled) {
            YFDataAgent.init(this, InitCallback())
        }
        // Registered after SDK initialization, so the enabled SDKs are set up before the first
        // activity resumes.
        registerActivityLifecycleCallbacks(ActivityLifecycleListener())
        AdManager2.initCallbacks()
        // Native ads start only when both the native switch and the tracking switch are on.
        if (isNativeAdEnabled && isTrackingEnabled) {
            // 先初始化 state，再交给原生广告模块
            AdManager2.getState().init()
            NativeAdManager.register(AdManager2.getState())
        }
    }

    /**
     * Tracks activities created minus activities destroyed and passes resume, pause and destroy on
     * to each SDK whose companion flag is set.
     */
    private class ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {

        /**
         * Changed only in lifecycle callbacks, which the platform delivers on the main thread.
         */
        private var activityCount = 0

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activityCount++
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            // Reads the companion copy, because this nested class holds no reference to the
            // Application instance.
            if (IxtafenApplication.isAdjustEnabled) {
                Adjust.onResume()
            }
            if (IxtafenApplication.isUmengEnabled) {
                MobclickAgent.onResume(activity)
            }
            if (IxtafenApplication.isYfDataEnabled) {
                YFDataAgent.onResume()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (IxtafenApplication.isAdjustEnabled) {
                Adjust.onPause()
            }
            if (IxtafenApplication.isUmengEnabled) {
                MobclickAgent.onPause(activity)
            }
            if (IxtafenApplication.isYfDataEnabled) {
                YFDataAgent.onPause()
            }
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Pre-decrement: with two activities created the count is 2, the first destroy leaves
            // 1, and the second reaches 0 and calls destroyAds.
            if (--activityCount == 0) {
                AdManager2.destroyAds()
            }
            if (IxtafenApplication.isYfDataEnabled) {
                YFDataAgent.onDestroy()
            }
        }
    }

    /**
     * Both callbacks are empty, so the outcome of YFDataAgent initialization is not acted on.
     */
    private class InitCallback : AcquInitCallBack {
        override fun onInitSuccess() {
        }

        override fun onInitFailed(message: String?) {
        }
    }

    companion object {

        /**
         * Holds the Application itself rather than an Activity, which is why the static-field lint
         * warning is suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var APPCONTEXT: Context
            /**
             * The setter is internal; reading the value before onCreate assigns it throws
             * UninitializedPropertyAccessException.
             */
            internal set

        val isAdsEnabled: Boolean
            get() = adsEnabled

        /**
         * These backing fields mirror the instance switches; their defaults, such as
         * trackingEnabled false and adsEnabled true, apply until onCreate copies the real values.
         */
        private var debugBuild: Boolean = false

        val isDebugBuild: Boolean
            get() = debugBuild

        private var loggingEnabled: Boolean = true

        val isLoggingEnabled: Boolean
            get() = loggingEnabled

        private var adjustEnabled: Boolean = false

        private var yfDataEnabled: Boolean = false

        private var umengEnabled: Boolean = false

        private var trackingEnabled: Boolean = false

        val isAdjustEnabled: Boolean
            get() = adjustEnabled

        private var crashlyticsEnabled: Boolean = true

        private var firebaseEnabled: Boolean = true

        private var adsEnabled: Boolean = true

        val isCrashlyticsEnabled: Boolean
            get() = crashlyticsEnabled

        val isYfDataEnabled: Boolean
            get() = yfDataEnabled
        val isFirebaseEnabled: Boolean
            get() = firebaseEnabled

        val isUmengEnabled: Boolean
            get() = umengEnabled

        /**
         * A Handler on the main looper, shared by the ad classes for delayed retry loads.
         */
        val mainHandler: Handler = Handler(Looper.getMainLooper())
    }
}

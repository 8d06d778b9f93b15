/*
 * Sets up the process when the app starts: it keeps a static application context, configures the
 * base SDK from string resources and registers one shared ad controller, then starts the policy
 * SDK. onCreate runs these steps in order: store the context, initialize utilities, enable logging
 * only for debug builds, enable crash collection, run initSdk, then start the policy initializer.
 * The companion's controller object is the same instance that initSdk hands to AdManager2 and that
 * adController() returns.
 */
package com.zaldelia.ixtafen.timber

import android.annotation.SuppressLint
import android.content.Context
import androidx.multidex.MultiDex
import com.ixtafen.lib.ad.AdManager2
import com.ixtafen.lib.ad.controller.AdControllerA
import com.ixtafen.lib.ad.controller.IAdController
import com.ixtafen.lib.ad.adapter.SDKEasyAdapter
import com.ixtafen.lib.core.IxtafenSdk2
import com.ixtafen.lib.sdk.IxtafenSdk
import com.ixtafen.policy.EwPolicySDK
import com.zaldelia.ixtafen.timber.config.AppConfig
import com.zaldelia.ixtafen.timber.util.UnityBridge
import com.zaldelia.lib.ixtafen.IxtafenApplication
import com.zaldelia.utils.AppUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.ScreenUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.wood.lumber.out.R

/**
 * File：MainApplication
 **/
class MainApplication : IxtafenApplication() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null

        /**
         * The interstitial settings in the default config are a first cooldown of 60 and a
         * cooldown of 60, with offset, step and afVideoTime all at 0. The banner switch is on.
         */
        private val defaultAdController = object : AdControllerA() {

            // A new CtrlConfig is built on every call, so changes made to one returned config
            // never carry over to the next call.
            override fun onGetDefConfig(): CtrlConfig =
                CtrlConfig().apply {
                    insCtrl.apply {
                        firstCdTime = 60
                        cdTime = 60
                        offset = 0
                        step = 0
                        afVideoTime = 0
                    }
                    bannerCtrl.mSwitch = true
                }

            override fun onGetLevelNum(): Int {
                // Reads the level index from Unity at each call, so it always returns the current
                // value and never a cached one.
                return UnityBridge.getCurrentLevelIndex()
            }
        }

        fun getAppContext(): Context {
            // Throws NullPointerException if called before onCreate has assigned appContext.
            return appContext!!
        }

        fun adController(): IAdController {
            // This is the same object that initSdk passes to AdManager2.setController.
            return defaultAdController
        }
    }

    override val isDebugBuild: Boolean
        get() = AppConfig.isDebug

    // region 基础sdk初始化
    private fun initSdk() {
        // Every key, channel and flag has to be set on the config before IxtafenSdk.init reads it
        // at the end of this method.
        val localConfig = IxtafenSdk2.getLocalConfig()
        // The Adjust key, Umeng key and store channel are read from string resources, so they
        // follow the build's resources.
        val adjustKey = getString(R.string.adjust_token)
        localConfig.setAdjustKey(adjustKey)
        val umengKey = getString(R.string.umeng_sdk_key)
        localConfig.setUmengKey(umengKey)
        val channel = getString(R.string.store_channel)
        localConfig.setChannel(channel)
        localConfig.setInChina(false)
        localConfig.setDebug(isDebugBuild)
        localConfig.setAutoEvent(true)
        // Every plugin is enabled except Taichi.
        localConfig.pluginConfig
            .setUmeng(true)
            .setAdjust(true)
            .setArs(true)
            .setBilling(true)
            .setFirebase(true)
            .setYfEvent(true)
            .setTaichi(false)
            .setAro(true)
        // The provider and controller are registered ahead of IxtafenSdk.init so they exist when
        // the SDK starts.
        IxtafenSdk2.setConfigMode("firebase")
        val provider2 = SDKEasyAdapter()
        AdManager2.setAdProvider2(provider2)
        AdManager2.setController(defaultAdController)
        IxtafenSdk.init(this)
    }

    /**
     * Each of these feature switches returns a fixed false.
     */
    override val isLoggingEnabled: Boolean
        get() = false
    override val isCrashlyticsEnabled: Boolean
        get() = false
    override val isAdjustEnabled: Boolean
        get() = false
    override val isTrackingEnabled: Boolean
        get() = false
    override val isUmengEnabled: Boolean
        get() = false
    override val isNativeAdEnabled: Boolean
        get() = false
    override val isYfDataEnabled: Boolean
        get() = false
    // endregion

    override fun onCreate() {
        super.onCreate()
        // The context is stored before initSdk, so getAppContext works from this point on,
        // including inside the SDK setup.
        appContext = this
        ScreenUtils.init(this)
        AppUtils.init(this)
        LogUtils.setEnabled(isDebugBuild)
        // Crash collection is turned on in every build, debug builds included.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        initSdk()
        // Starts only after initSdk has finished.
        EwPolicySDK.PolicyInitializer(this).setRegion(2).start2()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Called after super.attachBaseContext, so the base context already exists when the extra
        // dex files are loaded.
        MultiDex.install(this)
    }
}

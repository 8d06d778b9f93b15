/*
 * Holds the SDK's shared state and setup routines: config values read once into configMap, network
 * status, the tracked activity and the persisted unique id. loadConfigKeys must run first, because
 * every later step reads getConfig and a key that was never loaded reads as "". init then sets the
 * unique id, pre-initialises analytics and starts the data agent. The data agent's success
 * callback reports attribution, channel and signing hash as user properties. Network state flows
 * from the connectivity callback into isNetworkConnected and to every listener in
 * networkCallbacks, and mainExecutor uses this to hold tasks while offline. Policy pages are shown
 * in a full-screen dialog holding a WebView and a close button.
 */
package com.ixtafen.ads

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustThirdPartySharing
import com.adjust.sdk.LogLevel
import com.adjust.sdk.imei.AdjustImei
import com.adjust.sdk.oaid.AdjustOaid
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.dialog.n_2
import com.ixtafen.sdkx.EventEndPoint
import com.zenratra.sdk.dataacqu.YFDataAgent
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure

import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

import kotlin.collections.r_2
import kotlin.concurrent.thread

private typealias VoidAction = () -> Unit

/**
 * Set only by the data agent's success callback; until then, attribution changes are parked in
 * adjustAttribution instead of being reported.
 */
internal var isSdkInitialized = false

/**
 * Attribution received before the data agent was ready; it is read once in onInitSuccess and never
 * cleared.
 */
internal var adjustAttribution: AdjustAttribution? = null
    private set

/**
 * Written by the filtered activity callbacks; because it is lateinit, reading it before any
 * tracked activity has been seen throws.
 */
internal lateinit var currentActivity: android.app.Activity

/**
 * Read from system properties when this file's state is first loaded; either of the two keys turns
 * it on.
 */
internal var isTestMode: Boolean = "debug.sdkx.test".getProperty() || "debug.ixtafen.test".getProperty()
    private set

internal var isLogEnabled: Boolean = "debug.sdkx.log".getProperty() || "debug.ixtafen.log".getProperty()
    private set

/**
 * Starts true so that work runs before registerNetworkCallback has measured the real state.
 */
internal var isNetworkConnected = true

/**
 * Listeners get the new state on whatever thread delivers the network event; the copy-on-write
 * list lets listeners be added during a broadcast.
 */
val networkCallbacks = CopyOnWriteArrayList<(Boolean) -> Unit>()

// Runs tasks right away while online, otherwise queues them until the network is back
val mainExecutor: Executor = MainThreadExecutor()

/**
 * Filled by loadConfigKeys and setConfig; every listed key gets an entry, even when the reader
 * returns an empty value.
 */
private val configMap = mutableMapOf<String, String>()

/**
 * Empty until initUniqueId runs; it is later replaced by a new Adjust adid when attribution
 * reports one.
 */
internal var uniqueId: String = ""
    private set

/**
 * Default channel name; it is one of the three values that count as the listed store channels in
 * show2 and showPolicyWebDialog.
 */
internal var channel = "oversea"

internal fun loadConfigKeys(context: Context) {
    val reader = ConfigReader(context)
    "sdkX_videoId,sdkX_interstitialId,sdkX_bannerId,sdkX_splashId,sdkX_nativeId,sdkX_appId,sdkX_appKey,sdkX_appSecret,sdkX_adLtvKey,sdkX_mediaId,sdkX_admobId,sdkX_facebookId,sdkX_umengId,sdkX_umengPushSecret,sdkX_adjustId,sdkX_easId,sdkX_splashDesc,sdkX_splashTitle,sdkX_videoBizId,sdkX_interstitialBizId,sdkX_bannerBizId,sdkX_splashBizId,sdkX_amazon_appId,sdkX_amazon_bannerId,sdkX_amazon_bannerId2,sdkX_hotInterstitialId,sdkX_admob_splashId,sdkX_mintegral_appId,sdkX_mintegral_appKey,sdkX_pangle_appId,sdkX_ixtafen_app_id,sdkX_account,sdkX_custom_account,sdkX_custom_email,sdkX_single_activity,sdkX_policy_checkbox,sdkX_initAdUnitIds,sdkX_anti_addiction,sdkX_max_cmp,sdkX_policy_url,sdkX_terms_url,sdkX_ads_revenue_not_track,sdkX_adjustTracker,sdkX_check_app_update,sdkX_facebookToken,sdkX_ixtafen_app_secret".split(",").forEach { key ->
        configMap[key] = reader.read(key)
    }

    // The loop above guarantees this key exists, so the non-null assertion holds; only an empty or
    // "dummy" value triggers engine detection.
    if (!configMap["sdkX_single_activity"]!!.isValueSet()) {
        // Game engines run in a single activity
        var isGameEngine = false
        // Loading any of these classes marks the app as single-activity; a missing class throws
        // inside runSafely and leaves the flag false, so the stored value is always "true" or
        // "false".
        for (c in listOf(
            "com.unity3d.player.UnityPlayer",
            "org.cocos2dx.lib.Cocos2dxActivity",
            "org.egret.egretnativeandroid.EgretNativeAndroid"
        )) {
            runSafely { Class.forName(c); isGameEngine = true }
            if (isGameEngine) break
        }
        configMap["sdkX_single_activity"] = isGameEngine.toString()
    }

    addLifecycleObserver(context)
}

/**
 * A property counts as on when its lowercased value is "1", "true" or "on"; for example "TRUE" is
 * on, while "yes" or an empty string is off.
 */
private fun String.getProperty(): Boolean {
    val values = listOf("1", "true", "on")
    return getSystemProperty(this).lowercase() in values
}

/**
 * Calls the hidden android.os.SystemProperties.get by reflection and returns "" when the call
 * fails, so callers treat a failure like an unset property.
 */
fun getSystemProperty(key: String): String {
    return try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", java.lang.String::class.java)
            .invoke(null, key)
            .toString()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * Seeds the flag from the current active network, then keeps it current from system callbacks;
 * each call registers another callback, so this is meant to run once.
 */
fun registerNetworkCallback(context: Context) {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo
    isNetworkConnected = networkInfo != null && networkInfo.isConnected
    val request = NetworkRequest.Builder().build()
    connectivityManager.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            isNetworkConnected = true
            // Listeners run in registration order on the connectivity callback thread, including
            // MainThreadExecutor's listener, which then drains its queue.
            networkCallbacks.forEach { it(true) }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            // Another network that is still connected keeps the device online.
            if (connectivityManager.allNetworks.any { it != network && connectivityManager.getNetworkInfo(it)?.isConnected == true }) return
            isNetworkConnected = false
            networkCallbacks.forEach { it(false) }
        }
    })
}

/**
 * Returns the cached flag at once; when offline it also posts showPolicyDialog to the UI thread
 * without waiting for it.
 */
internal fun isConnectedOrShowPolicy(activity: android.app.Activity): Boolean {
    val isConnected = isNetworkConnected
    if (!isConnected) {
        activity.runOnUiThread {
            showPolicyDialog(activity)
        }
    }
    return isConnected
}

/**
 * withFilter forces the message out even when the system properties have logging switched off.
 */
internal fun logError(msg: String, withFilter: Boolean = false) {
    if (isLogEnabled || withFilter) {
        Log.e("SdkX", msg)
    }
}

internal fun logInfo(msg: String, withFilter: Boolean = false) {
    if (isLogEnabled || withFilter) {
        Log.i("SdkX", msg)
    }
}

/**
 * Catches every Throwable, Errors included, then prints it, logs its message and runs fallback; an
 * exception thrown by fallback itself propagates.
 */
internal fun runSafely(fallback: VoidAction = {}, action: VoidAction) {
    try {
        action.invoke()
    } catch (e: Throwable) {
        e.printStackTrace()
        logInfo("${e.message}")
        fallback.invoke()
    }
}

private fun showPolicyDialog(activity: android.app.Activity) {
    EwPolicySDK.import_(activity).super_()
}

private fun addLifecycleObserver(context: Context) {
    ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleObserver())
}

/**
 * Only trackers whose ids are configured are resumed, so an app with just one id never touches the
 * other library.
 */
internal fun resumeTrackers(context: Context) {
    if (getConfig("sdkX_adjustId").isValueSet()) {
        Adjust.onResume()
    }
    if (getConfig("sdkX_umengId").isValueSet()) {
        MobclickAgent.onResume(context)
    }
}

/**
 * Requires loadConfigKeys first. Adjust uses the sandbox environment in test mode and production
 * otherwise, with verbose logging when test mode or logging is on.
 */
internal fun initTrackers(context: Context, attributionListener: ((AdjustAttribution) -> Unit)? = null) {
    if (getConfig("sdkX_adjustId").isValueSet()) {
        AdjustConfig(context, getConfig("sdkX_adjustId"), if (isTestMode) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION).apply {
            if (isTestMode || isLogEnabled) setLogLevel(LogLevel.VERBOSE)
            getConfig("sdkX_adjustTracker").takeIf { it.isValueSet() }?.let {
                setDefaultTracker(it)
            }
            // Every attribution update goes through onAdjustAttributionChanged, which also
            // refreshes uniqueId.
            setOnAttributionChangedListener {
                onAdjustAttributionChanged(it, attributionListener, context)
            }
            getConfig("sdkX_facebookId").takeIf { it.isValueSet() }?.also { id ->
                runSafely {
                    val method = AdjustConfig::class.java.getDeclaredMethod("setFbAppId", String::class.java)
                    method.invoke(this, id)
                }
            }
            // Called only after all settings above are applied, because the config is handed over
            // at this point.
            Adjust.onCreate(this)
        }
    }
    // 注册 trackers 的生命周期回调
    val appContext = context.applicationContext as Application
    // Each call registers a new set of callbacks, so initTrackers should run once per process.
    appContext.registerSdkLifecycleCallbacks()
    // 立即恢复当前 trackers（初始化时可能已经在前台）
    if (context is AppCompatActivity && context.lifecycle.currentState == Lifecycle.State.RESUMED) {
        resumeTrackers(context)
    }
}

/**
 * Collects a Base64 SHA digest for each signing certificate and joins them with spaces;
 * Base64.DEFAULT ends each entry with a newline.
 */
private fun Context.getSignHash(): String {
    val context = this
    val list = mutableListOf<String>()
    try {
        @SuppressLint("PackageManagerGetSignatures")
        var signatures: Array<Signature>? = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        // On API 28 and later, falls back to signing-certificate info when the legacy signature
        // array is empty.
        if ((signatures == null || signatures.isEmpty()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val pkgInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            signatures = pkgInfo.signingInfo.apkContentsSigners
        }
        if (signatures != null) {
            for (signature in signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val currentHashSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                list.add(currentHashSignature)
            }
        }
        r_2.throws_(list)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return list.joinToString(" ")
}

/**
 * Missing keys read as "", which isValueSet treats as unset.
 */
fun getConfig(name: String): String = configMap[name] ?: ""

fun setConfig(key: String, value: String) {
    configMap[key] = value
}

// A config value counts as set when it is not empty and not the "dummy" placeholder
fun String.isValueSet(): Boolean = length > 0 && this != "dummy"

fun String.isValueNotSet(): Boolean = !isValueSet()

/**
 * Listeners are never removed; each one is called for every later network change.
 */
fun addNetworkCallback(callback: (Boolean) -> Unit) {
    networkCallbacks.add(callback)
}

/**
 * True when the app has no meta-data bundle, or the bundle has no string APP_STORE entry.
 */
private fun isMissingAppStoreMeta(context: Context): Boolean {
    val ai = context.packageManager.getApplicationInfo(
        context.packageName,
        PackageManager.GET_META_DATA
    )
    return ai.metaData?.getString("APP_STORE") == null
}

/**
 * Success flips isSdkInitialized and reports what was stored in the meantime; failure is only
 * logged.
 */
internal fun initDataAgent(context: Context) {
    if (isLogEnabled || isTestMode) {
        YFDataAgent.setLogSwitch(true)
    }
    YFDataAgent.init(context, object : AcquInitCallBack {
        override fun onInitFailed(errorMsg: String) {
            logError("YFDataAgent onInitFailed " + errorMsg)
        }

        override fun onInitSuccess() {
            logInfo("YFDataAgent onInitSuccess")
            isSdkInitialized = true

            val adjust = adjustAttribution
            // captured is true only when stored attribution carries a non-empty adid; otherwise
            // uniqueId is reported as adjust_id, so the property is always set.
            val captured = adjust?.let {
                if (!TextUtils.isEmpty(it.adid)) {
                    Analytics.setUserProperty(EventEndPoint.YF, "adjust_id", it.adid)
                    true
                } else false
            } ?: false
            adjust?.also {
                if (!TextUtils.isEmpty(it.trackerName)) {
                    Analytics.setUserProperty(EventEndPoint.YF, "adjust_tracker_name", it.trackerName)
                }
            }
            if (!captured) {
                Analytics.setUserProperty(EventEndPoint.YF, "adjust_id", uniqueId)
            }
            // The flag is written before reporting, so first_channel and latest_channel are sent
            // only on the first successful init of each install.
            if (!getPrefs(context).getBoolean("hasSetChannel", false)) {
                getPrefs(context).edit {
                    putBoolean("hasSetChannel", true)
                }
                val channel = Analytics.channel
                Analytics.setUserProperty(EventEndPoint.YF, "first_channel", channel)
                Analytics.setUserProperty(EventEndPoint.YF, "latest_channel", channel)
            }
            // Recomputed and reported after every successful init.
            val signHash = context.getSignHash()
            Analytics.setUserProperty(EventEndPoint.YF, "sign_hash", signHash)
        }
    })
}

/**
 * The same private ".ads" file holds the unique id and the one-time flags.
 */
fun getPrefs(context: Context): SharedPreferences {
    return context.getSharedPreferences(".ads", Context.MODE_PRIVATE)
}

/**
 * Picks Adjust's adid, then the attribution's adid, then a random UUID, and stores the result
 * once; later runs read the stored value. For example, with no adid yet a UUID is saved, and a
 * later attribution carrying an adid replaces it in onAdjustAttributionChanged.
 */
private fun initUniqueId(context: Context) {
    getPrefs(context).apply {
        if (!contains("sdkx_uniqueId")) {
            var id: String? = Adjust.getAdid()
            id = id.takeIf { !it.isNullOrEmpty() } ?: Adjust.getAttribution()?.adid
            id = id.takeIf { !it.isNullOrEmpty() } ?: UUID.randomUUID().toString()
            uniqueId = id
            edit {
                putString("sdkx_uniqueId", uniqueId)
            }
        } else {
            // The key is known to exist here, so the stored string is non-null.
            uniqueId = getString("sdkx_uniqueId", "")!!
        }
    }
}

// Lets policy links open the in-app policy pages when a policy account is configured
fun n_2.a_2.show2() {
    // An account exists either as a named sdkX_account or as a custom account together with its
    // email.
    val hasAccount = getConfig("sdkX_account").isValueSet() ||
            (getConfig("sdkX_custom_account").isValueSet() && getConfig("sdkX_custom_email").isValueSet())
    // UrlSpanWrapper is passed to public_ only on one of the three listed channels and only when
    // an account is set; super_ runs in every case.
    if (listOf("Google Play", "huawei", channel).contains(Analytics.channel) && hasAccount) {
        public_(UrlSpanWrapper)
    }
    super_()
}

/**
 * initUniqueId comes first so that uniqueId is ready for the data agent's fallback adjust_id.
 */
internal fun init(application: Application, useAttribution: Boolean, trackActivity: Boolean, trackAuto: Boolean) {
    initUniqueId(application)

    // Attribution mode also reads device identifiers for Adjust and turns on automatic Umeng
    // remote-config updates.
    if (useAttribution) {
        AdjustImei.readImei()
        AdjustOaid.readOaid()
        UMRemoteConfig.getInstance().setConfigSettings(RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true).build())
    }

    getConfig("sdkX_umengId").takeIf { it.isValueSet() }?.let {
        UMConfigure.preInit(application, it, Analytics.channel)
    }

    // After loadConfigKeys this value holds "true" or "false"; activity tracking is skipped for
    // single-activity apps.
    if (trackActivity && !getConfig("sdkX_single_activity").toBoolean()) {
        // Track the current activity, skipping activities of third-party SDKs
        application.registerFilteredCallbacks()
    }

    if (trackAuto) {
        // The application is wrapped in MetaInjectApplication when its manifest lacks the
        // APP_STORE entry.
        initDataAgent(application.let {
            if (isMissingAppStoreMeta(it)) MetaInjectApplication(it) else it
        })
    }
}

private fun Application.registerFilteredCallbacks() {
    registerActivityLifecycleCallbacks(object : ActivityCallbacks {
        // Activities whose class names start with these prefixes are ignored, so they never become
        // currentActivity; for example "com.android.Foo" is skipped.
        private val excludedPrefixes = listOf(
            "com.bytedance",
            "com.mbridge",
            "com.anythink",
            "cn.com.chinatelecom",
            "cn.m4399",
            "com.kwad",
            "com.qq",
            "com.ss.android",
            "com.tencent",
            "com.huawei",
            "com.baidu",
            "com.google",
            "com.android",
            "com.applovin",
            "com.chartboost",
            "com.inmobi",
            "com.facebook",
            "com.vungle",
            "com.smaato",
            "com.adcolony",
            "com.ironsource",
            "com.fyber",
            "com.unity3d",
            "com.alxad",
            "com.amazon",
            "net.pubnative.lite",
            "sg.bigo.ads",
            "io.bidmachine",
            "com.renlarix"
        )

        // An excluded activity leaves the previous currentActivity in place.
        fun checkActivity(activity: android.app.Activity) {
            val activityName = activity.javaClass.name
            if (excludedPrefixes.any { activityName.startsWith(it) }) return
            currentActivity = activity
        }

        override fun onActivityCreated(activity: android.app.Activity, savedInstanceState: Bundle?) {
            checkActivity(activity)
        }

        override fun onActivityResumed(activity: android.app.Activity) {
            checkActivity(activity)
        }

        override fun onActivityStarted(activity: android.app.Activity) {
            checkActivity(activity)
        }
    })
}

/**
 * Adds one callback set per configured tracker; with neither id set, nothing is registered.
 */
private fun Application.registerSdkLifecycleCallbacks() {
    if (getConfig("sdkX_adjustId").isValueSet()) {
        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }
    if (getConfig("sdkX_umengId").isValueSet()) {
        registerActivityLifecycleCallbacks(UmengLifecycleCallbacks())
    }
}

/**
 * Must run on the main thread because it builds a WebView; showPolicyPage posts it there.
 */
private fun showPolicyWebDialog(context: Context, isPolicy: Boolean) {
    val wrapper = FrameLayout(context)
    val isZhibo = Analytics.channel == "zhibo"
    var res = R.style.SdkX_FullScreenDialog
    // For the "zhibo" channel, an app-defined ZhiboFullScreenDialog style replaces the SDK style
    // when it exists; otherwise the default style is kept.
    if (isZhibo) {
        val identifier = context.resources.getIdentifier("ZhiboFullScreenDialog", "style", context.packageName)
        if (identifier != Resources.ID_NULL) res = identifier
    }
    val dialog: AppCompatDialog = if (isZhibo) {
        AppCompatDialog(context, res).apply { setContentView(wrapper) }
    } else {
        AlertDialog.Builder(context, R.style.SdkX_FullScreenDialog).setView(wrapper).create()
    }

    fun dismissDialog(view: View) {
        dialog.dismiss()
    }

    val webView = WebView(context)
    val policy = EwPolicySDK.else_(context).for_(if (isPolicy) 1 else 2)
    val isEnglishChannel = listOf("Google Play", "huawei", channel).contains(Analytics.channel)
    // sdkX_account must exactly match a PolicyAccount constant name, or valueOf throws
    // IllegalArgumentException.
    if (getConfig("sdkX_account").isValueSet()) {
        policy.try_(EwPolicySDK.PolicyAccount.valueOf(getConfig("sdkX_account")))
    } else {
        val name = getConfig("sdkX_custom_account")
        // A custom account needs both a name and an email. The account type follows the channel,
        // and the last flag passed to new_ is true outside the listed channels.
        if (name.isValueSet() && getConfig("sdkX_custom_email").isValueSet()) {
            policy.try_(if (isEnglishChannel) EwPolicySDK.PolicyAccount.GP_IXTAFEN else EwPolicySDK.PolicyAccount.MAINLAND_CHINA)
            if (isEnglishChannel) {
                policy.new_(name, getConfig("sdkX_custom_email"), false)
            } else {
                policy.new_(name, getConfig("sdkX_custom_email"), true)
            }
        } else {
            policy.try_(if (isEnglishChannel) EwPolicySDK.PolicyAccount.GP_IXTAFEN else EwPolicySDK.PolicyAccount.MAINLAND_CHINA)
            logInfo("policy account not set, default value used")
        }
    }
    webView.loadDataWithBaseURL(null, policy.do_(), "text/html; charset=utf-8",
            "utf-8", null)
    wrapper.addView(webView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

    val closeButton = ImageButton(context)
    closeButton.setBackgroundResource(R.drawable.sdkx_close)
    closeButton.setOnClickListener(::dismissDialog)
    val closeLayoutParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    closeLayoutParam.gravity = Gravity.TOP or Gravity.RIGHT
    // Converts 16 dp to pixels; at density 3.0 both margins are 48 px.
    val margin = 16 * context.resources.displayMetrics.density
    closeLayoutParam.topMargin = margin.toInt()
    closeLayoutParam.rightMargin = margin.toInt()
    wrapper.addView(closeButton, closeLayoutParam)
    dialog.show()
}

/**
 * IABTCF_PurposeConsents holds one '0' or '1' per TCF purpose, with index 0 for purpose 1, and at
 * least seven characters are needed. For example, "1111111" with isGdpr true sends eea 1,
 * ad_personalization 1 and ad_user_data 1.
 */
internal fun applyGdprConsent(context: Context, isGdpr: Boolean) {
    val defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    val purposeConsents = defaultPreferences.getString("IABTCF_PurposeConsents", "")!!
    if (purposeConsents.isNotEmpty() && purposeConsents.length > 6) {
        // Personalization needs purposes 3 and 4, and user data needs purposes 1 and 7; "1100001"
        // gives false for personalization and true for user data.
        val personalizationConsent = purposeConsents[2] == '1' && purposeConsents[3] == '1'
        val userDataConsent = purposeConsents[0] == '1' && purposeConsents[6] == '1'
        AdjustThirdPartySharing(null).apply {
            addGranularOption("google_dma", "eea", if (isGdpr) "1" else "0")
            addGranularOption("google_dma", "ad_personalization", if (personalizationConsent) "1" else "0")
            addGranularOption("google_dma", "ad_user_data", if (userDataConsent) "1" else "0")
        }.also { Adjust.trackThirdPartySharing(it) }
    } else if (!isGdpr) {
        AdjustThirdPartySharing(null).apply {
            addGranularOption("google_dma", "eea", "0")
            addGranularOption("google_dma", "ad_personalization", "1")
            addGranularOption("google_dma", "ad_user_data", "1")
        }.also { Adjust.trackThirdPartySharing(it) }
    }
}

/**
 * Posts to the main thread's executor, so callers may be on any thread.
 */
internal fun showPolicyPage(context: Context, isPolicy: Boolean) {
    ContextCompat.getMainExecutor(context).execute {
        showPolicyWebDialog(context, isPolicy)
    }
}

/**
 * Used only as the event name for the RAM event in trackMemoryInfo.
 */
private const val KEY_USER_PROPERTIES = "counting"
/**
 * first_channel is written set-once, so later calls keep the first value; every other key is
 * overwritten.
 */
fun setUserProperty(key: String, value: Any) {
    if (key == "first_channel") {
        YFDataAgent.trackUserSetOnce(mapOf(key to value))
    } else {
        YFDataAgent.trackUserSet(mapOf(key to value))
    }
}

fun initUmeng(context: Context) {
    if (getConfig("sdkX_umengId").isValueSet()) {
        // Runs on a new background thread; an unset push secret is passed as null.
        thread {
            UMConfigure.submitPolicyGrantResult(context, true)
            val umengPushSecret = getConfig("sdkX_umengPushSecret").takeIf { it.isValueSet() }
            UMConfigure.init(context, getConfig("sdkX_umengId"), Analytics.channel, UMConfigure.DEVICE_TYPE_PHONE, umengPushSecret)
        }
    }
}

/**
 * The flag is saved only after the delayed task runs 500 ms later on the main looper, which limits
 * the RAM event to once per install.
 */
fun trackAutoEvents(context: Context) {
    if (!getPrefs(context).getBoolean("hasTrackAutoEvents2", false)) {
        Handler(Looper.getMainLooper()).postDelayed({
            trackMemoryInfo(context)

            // 设置标记，限制仅调用一次
            getPrefs(context).edit {
                putBoolean("hasTrackAutoEvents2", true)
            }
        }, 500L)
    }
}

private fun trackMemoryInfo(context: Context) {
    // 获取活动管理器
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // 创建内存信息对象
    val memoryInfo = ActivityManager.MemoryInfo()
    // 获取内存信息并将其填充到对象中
    activityManager.getMemoryInfo(memoryInfo)
    // Rounds total RAM down to a half GB. For example, 3,900,000,000 bytes is about 3719 MB; 3719
    // / 512 is 7.26, truncated to 7, and 7 × 0.5 gives "3.5GB".
    var ram = memoryInfo.totalMem / 1024.0 / 1024.0
    // 计算设备的内存大小并记录
    ram = (ram / 512).toInt() * 0.5
    Analytics.trackEvent(EventEndPoint.YF, KEY_USER_PROPERTIES, mapOf("ram" to "${ram}GB"))
}

/**
 * The listener passed to initTrackers runs first, for every update.
 */
private fun onAdjustAttributionChanged(it: AdjustAttribution, attributionListener: ((AdjustAttribution) -> Unit)?, context: Context) {
    attributionListener?.invoke(it)
    // SDK 已初始化时直接上报，否则先保存，等初始化成功后再上报
    if (isSdkInitialized) {
        if (!TextUtils.isEmpty(it.trackerName)) {
            Analytics.setUserProperty(EventEndPoint.YF, "adjust_tracker_name", it.trackerName)
        }
        if (!TextUtils.isEmpty(it.adid)) {
            Analytics.setUserProperty(EventEndPoint.YF, "adjust_id", it.adid)
        }
    } else {
        adjustAttribution = it
    }
    // A non-empty adid that differs from uniqueId replaces it both in memory and in prefs, so
    // Adjust's id wins over a random UUID.
    if (!it.adid.isNullOrEmpty() && uniqueId != it.adid) {
        uniqueId = it.adid
        getPrefs(context).edit {
            putString("sdkx_uniqueId", uniqueId)
        }
    }
}

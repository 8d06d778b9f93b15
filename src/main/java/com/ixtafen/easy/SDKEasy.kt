/*
 * Coordinates ad display for Android activities. The companion reads a JSON asset into a platform
 * config, picks one ad handler at init, and keeps process-wide state: the interstitial cooldown
 * clock, the step counter and the flags that say an ad is showing. Each instance binds that
 * handler and an AdManager to one activity. Show calls pass through config gates, register a
 * per-type inner listener, then ask AdManager to show. Platform events arrive in one shared
 * listener, which updates the shared flags and passes each event to inner listeners and then to
 * public listeners. init(application) must run before any instance is built.
 */
package com.ixtafen.easy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import com.ixtafen.easy.handler.BaseHandler
import com.ixtafen.easy.handler.EmptyHandler
import com.ixtafen.easy.imp.SDKEasyActivityImp
import com.ixtafen.easy.info.AdInfo
import com.ixtafen.easy.info.AnyValue
import com.ixtafen.easy.info.CtrlConfig
import com.ixtafen.easy.info.SdkPlatformConfig
import com.ixtafen.easy.listener.HandlerAdListener
import com.ixtafen.easy.manager.AdManager
import com.ixtafen.easy.utils.CtrlConfigManager
import com.ixtafen.easy.utils.LogUtil
import com.ixtafen.easy.utils.Tools
import com.ixtafen.easy.utils.UserAttributeUtil
import com.ixtafen.lib.core.IxtafenSdk2
import com.ixtafen.lib.core.util.GsonHolder
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max
import kotlin.math.min

/**
 * There is one instance per activity class, reached through getInstance. The private constructor
 * registers it in sdkEasyMap under the activity's simple class name, while getInstance adds it to
 * adEasyList.
 */
class SDKEasy private constructor(private val activity:Activity, private val activityImp: SDKEasyActivityImp) {

    /**
     * Every method has an empty body, so callers override only the events they need. Public
     * listeners get every event for every ad type and activity.
     */
    @Keep
    interface OnAdListener{
        fun onAdStartLoad(adInfo: AdInfo) {}
        fun onAdLoad(adInfo: AdInfo) {}
        fun onAdLoadFail(adInfo: AdInfo) {}
        fun onAdShow(adInfo: AdInfo) {}
        fun onAdShowFail(adInfo: AdInfo) {}
        fun onAdClick(adInfo: AdInfo) {}
        fun onAdRewarded(adInfo: AdInfo) {}
        fun onAdClose(adInfo: AdInfo, isRewarded: Boolean) {}
        fun onAdRevenuePaid(adInfo: AdInfo) {}
        fun onAdError(adInfo: AdInfo, errorMsg: String) {}
    }//OnAdListener

    /**
     * Base for per-show wrappers. tag holds the ad type the wrapper serves and is what
     * addInnerListener and forEach match on. Only onAdClose must be implemented.
     */
    abstract inner class InnerListener{
        open fun onAdShow(adInfo: AdInfo) {}
        open fun onAdRewarded(adInfo: AdInfo) {}
        open fun onAdClick(adInfo: AdInfo) {}
        abstract fun onAdClose(adInfo: AdInfo, isRewarded: Boolean)
        open fun onAdShowFail(adInfo: AdInfo) {}
        open fun onAdRevenuePaid(adInfo: AdInfo) {}

        var tag:String = ""
    }//InnerListener

    /**
     * Bound to the main looper. Show wrappers post user callbacks through it and updateVideoState
     * posts activity callbacks, so those run on the main thread.
     */
    private val handler= Handler(Looper.getMainLooper())

    /**
     * Property initializers run before the init block, so the first AdManager here is built around
     * EmptyHandler and then replaced once the platform handler exists.
     */
    private var adHandler: BaseHandler = EmptyHandler()
    internal var adManager: AdManager = AdManager(activity, adHandler)
        private set
    /**
     * When false, lifecycle forwarding is skipped and canShowAd rejects banner, video and
     * non-forced interstitial checks. onDestroy still unregisters the instance.
     */
    var canInit: Boolean = true
    /**
     * Read on each onResume: the interstitial flag triggers a show attempt there, and the banner
     * flag triggers a showBanner call.
     */
    var canAutoShowInterstitial = false
    var canAutoShowBanner = false

    /**
     * Reads sdkPlatformConfig, which is lateinit, so init(application) must have run first or this
     * throws UninitializedPropertyAccessException. A later instance for the same activity class
     * overwrites the sdkEasyMap entry.
     */
    init {
        sdkEasyMap[activity.javaClass.simpleName] = this
        adHandler = BaseHandler.createHandler(sdkPlatformConfig.sdkPlatform)
        adManager = AdManager(activity, adHandler)
    }

    /**
     * Keeps at most one inner listener per ad type. A new show request replaces the earlier
     * wrapper of the same type, so only the latest caller gets the callbacks. The wrapper removes
     * itself after it forwards onAdClose or onAdShowFail.
     */
    private fun addInnerListener(adType:String, listener: InnerListener) {
        synchronized(innerListenerList) {
            val innerListener = object : InnerListener() {
                override fun onAdShow(adInfo: AdInfo) {
                    LogUtil.i("[innerCallBack]:onAdShow:${adInfo.platform},${adInfo.type}")
                    // forEach hands every inner listener an interstitial event, so this check is
                    // what keeps a video wrapper from forwarding it.
                    if (tag == adType && adInfo.type == adType) {
                        listener.onAdShow(adInfo)
                    }
                }

                override fun onAdRewarded(adInfo: AdInfo) {
                    LogUtil.i("[innerCallBack]:onAdRewarded:${adInfo.platform},${adInfo.type}")
                    if (tag == adType && adInfo.type == adType) {
                        listener.onAdRewarded(adInfo)
                    }
                }

                override fun onAdClick(adInfo: AdInfo) {
                    LogUtil.i("[innerCallBack]:onAdClick:${adInfo.platform},${adInfo.type}")
                    if (tag == adType && adInfo.type == adType) {
                        listener.onAdClick(adInfo)
                    }
                }

                override fun onAdClose(adInfo: AdInfo, isRewarded: Boolean) {
                    LogUtil.i("[innerCallBack]:onAdClose:${adInfo.platform},${adInfo.type}:$isRewarded")
                    if (tag == adType && adInfo.type == adType) {
                        listener.onAdClose(adInfo, isRewarded)
                        // Removing after forwarding ends the wrapper's life on close.
                        // CopyOnWriteArrayList lets this happen while forEach iterates its
                        // snapshot.
                        innerListenerList.remove(this)
                    }
                }

                override fun onAdRevenuePaid(adInfo: AdInfo) {
                    LogUtil.i("[innerCallBack]:onAdRevenuePaid:${adInfo.platform},${adInfo.type}")
                    if (tag == adType && adInfo.type == adType) {
                        listener.onAdRevenuePaid(adInfo)
                    }
                }

                override fun onAdShowFail(adInfo: AdInfo) {
                    LogUtil.i("[innerCallBack]:onAdShowFail:${adInfo.platform},${adInfo.type}")
                    if (tag == adType && adInfo.type == adType) {
                        listener.onAdShowFail(adInfo)
                        innerListenerList.remove(this)
                    }
                }
            }
            innerListener.tag = adType
            // Walks indices downward so removals do not shift entries still to be visited.
            for (i in innerListenerList.indices.reversed()) {
                val tmpListener = innerListenerList[i]
                if (tmpListener.tag == adType) {
                    innerListenerList.remove(tmpListener)
                }
            }
            innerListenerList.add(innerListener)
        }
    }//addInnerListener

    /**
     * Common gate for banner, video and non-forced interstitials. It is false whenever canInit is
     * off; otherwise the global CtrlConfig decides for this activity.
     */
    private fun canShowAd():Boolean{
        if (!canInit){
            return false
        }
        return CtrlConfig.init().canShow(activity)
    }//canShowAd

    private fun getAppVersionName(): String {
        val pm = activity.packageManager
        val pkgInfo = pm.getPackageInfo(activity.packageName, 0)
        // The `!!` throws NullPointerException if the package has no versionName.
        return pkgInfo.versionName!!
    }//getAppVersionName

    private fun getTag():String{
        return getTag(activity)
    }//getTag

    fun addAdListener(listener: OnAdListener){
        synchronized(publicListenerList) {
            publicListenerList.add(listener)
        }
    }//addAdListener

    /**
     * Both the banner-specific control and the shared canShowAd must pass.
     */
    fun canShowBanner():Boolean{

        val ctrlConfig = CtrlConfig.init()
        val bannerCtrl = ctrlConfig.bannerCtrl
        if (bannerCtrl.canShow(activity)) {
            return canShowAd()
        }
        return false
    }//canShowBanner

    /**
     * Decides and also changes shared state. A true result on the non-forced path stamps
     * lastInsShowTime with the current time and may advance lastStep, so calling it as a mere
     * query uses up a slot. A showing interstitial or video rejects first, even when force is set.
     */
    fun canShowInterstitial(force: Boolean = false):Boolean{

        if (isInsShowing || isVideoShowing){
            return false
        }

        // force skips all config, level, step and cooldown checks. Unlike the normal path, it
        // leaves lastInsShowTime and lastStep untouched.
        if (force) {
            return true
        }

        val config = CtrlConfig.init()
        val insCtrl = config.insCtrl
        if (!insCtrl.canShow(activity)) {
            LogUtil.i("[call canShowInterstitial]:ctrl NO PASS")
            return false
        }
        if (canShowAd()) {
            // completeLevel is fixed at 0, so this passes only when offset is 0 or less; offset 3
            // blocks every non-forced interstitial.
            if (!checkCompleteLevel(0, insCtrl.offset)){
                LogUtil.i("[call canShowInterstitial]:false,completeLevel:0,offset:${insCtrl.offset}")
                return false
            }
            // Step gating with step 2 runs as follows. A passing call moves lastStep from 0 to 1.
            // The next call fails and moves it to 2. The next fails and resets it to 0. The fourth
            // may pass again if the cooldown allows. With step 0 only the cooldown applies.
            if (lastStep == 0 || insCtrl.step == 0){
                val cd = insCtrl.cdTime * 1000
                val now = System.currentTimeMillis()
                // Example: cdTime 60 gives cd 60000 ms. A call 45000 ms after the last stamp fails
                // and logs 15 seconds left; one 61000 ms after passes. A zero stamp means no
                // interstitial yet, so the first call passes.
                if (lastInsShowTime ==0L || now - lastInsShowTime > cd) {
                    resetInsShowTime()
                    if(insCtrl.step > 0){
                        lastStep ++
                    }
                    return true
                }else{
                    LogUtil.i("[call canShowInterstitial]:false,${max(0L, (cd-(now- lastInsShowTime))/1000)}秒后可出插屏")
                    return false
                }
            }else{
                // Reached only while lastStep is above 0 with a positive step. Each call here
                // counts one skipped opportunity and never returns true.
                LogUtil.i("[call canShowInterstitial]:false,step=$lastStep")
                if (lastStep >= insCtrl.step) {
                    lastStep = 0
                } else {
                    lastStep++
                }
            }
        } else {
            LogUtil.i("[call canShowInterstitial]:can't ShowAd")
        }
        return false
    }//canShowInterstitial

    /**
     * Rejects while any interstitial or video is showing, then needs the video control and
     * canShowAd. Unlike canShowInterstitial, it changes no state.
     */
    fun canShowVideo():Boolean{
        if (isInsShowing||isVideoShowing){
            return false
        }
        val canShowVideo = CtrlConfig.init().videoCtrl.canShow(activity)
        if (canShowVideo) {
            return canShowAd()
        }
        return false
    }//canShowVideo

    fun getBannerHeight():Int{
        return adManager.getBannerHeight()
    }//getBannerHeight

    fun hasBanner():Boolean{
        val hasAd = adManager.hasAd("banner")
        LogUtil.i("[call hasBanner()]:$hasAd")
        return hasAd
    }//hasBanner

    fun hasInterstitial():Boolean{
        val hasAd = adManager.hasAd("interstitial")
        LogUtil.i("[call hasInterstitial()]:$hasAd")
        return hasAd
    }//hasInterstitial

    fun hasVideo():Boolean{
        val hasAd = adManager.hasAd("video")
        LogUtil.i("[call hasVideo()]:$hasAd")
        return hasAd
    }//hasVideo

    fun hideBanner(){
        adManager.hideAd("banner", activity)
        LogUtil.i("[call hideBanner]:Success!")
    }//hideBanner

    /**
     * Only the first onCreate across all instances in the process calls onInit, since isFirstStart
     * lives in the companion. Each call then attaches the banner container supplied by the
     * activity and starts loading.
     */
    fun onCreate(activity: Activity) {

        LogUtil.i("[onCreate]:$canInit")

        if (!canInit){
            return
        }

        if(isFirstStart){
            isFirstStart = false
            adHandler.onInit(activity)
        }

        adHandler.onCreate(activity)
        adHandler.onCreateBanner(activityImp.onCreateBanner(), activity)
        adManager.loadAd(activity)
    }//onCreate

    /**
     * List entries are matched by this instance's activity class name, while the map entry is
     * removed by the class name of the activity passed in. Both are the same when the activity
     * forwards its own onDestroy.
     */
    fun onDestroy(activity: Activity) {
        LogUtil.i("[onDestroy]:$canInit")
        if (canInit){
            adHandler.onDestroy(activity)
        }
        synchronized(adEasyList){
            for (i in adEasyList.indices.reversed()){
                val adEasy = adEasyList[i]
                if (adEasy.getTag() == getTag()){
                    adEasyList.removeAt(i)
                }
            }
        }
        sdkEasyMap.remove(activity.javaClass.simpleName)
    }//onDestroy

    fun onPause(activity: Activity) {

        if (!canInit){
            return
        }
        adHandler.onPause(activity)
    }//onPause

    /**
     * isMissInterstitialOnce starts true and is cleared after the first resume handled by any
     * instance. So the first resume in the process never auto-shows an interstitial; later ones
     * still pass through canShowInterstitial's gates.
     */
    fun onResume(activity: Activity) {
        if (!canInit){
            return
        }
        adHandler.onResume(activity)

        if (canAutoShowInterstitial&&!isMissInterstitialOnce) {
            showInterstitial(){}
        }
        isMissInterstitialOnce = false
        if (canAutoShowBanner){
            showBanner()
        }
    }//onResume

    fun removeAdListener(listener: OnAdListener){
        synchronized(publicListenerList) {
            publicListenerList.remove(listener)
        }
    }//removeAdListener

    /**
     * The banner container is attached again on every show, not only in onCreate, before AdManager
     * is asked to display it.
     */
    fun showBanner(): Boolean {
        if (!canShowBanner()){
            LogUtil.i("[call showBanner]:Fail,不满足显示条件")
            return false
        }

        adHandler.onCreateBanner(activityImp.onCreateBanner(), activity)
        val result = adManager.showAd("banner", activity)

        LogUtil.i("[call showBanner]:$result!")
        return result
    }//showBanner

    /**
     * Adapter for callers that only need to continue afterwards. The callback fires on close or on
     * show failure, so it runs on either outcome of a started show, on the main thread.
     */
    fun showInterstitial(force: Boolean = false, function: OnEmptyCallback):Boolean{
        return showInterstitial(force, object :OnAdListener{
            override fun onAdClose(adInfo: AdInfo, isRewarded: Boolean) {
                function.callback()
            }

            override fun onAdShowFail(adInfo: AdInfo) {
                function.callback()
            }
        })
    }//showInterstitial

    @Keep
    fun interface OnEmptyCallback{
        @Keep
        fun callback()
    }//OnEmptyCallback

    @Keep
    fun interface OnAdCloseCallback{
        @Keep
        fun onClose(adInfo: AdInfo, isRewarded: Boolean)
    }//OnAdCloseCallback

    /**
     * A show failure is reported as a close with isRewarded false, so the caller handles one path
     * for both outcomes.
     */
    fun showVideo(function: OnAdCloseCallback):Boolean{
        return showVideo(object :OnAdListener{
            override fun onAdClose(adInfo: AdInfo, isRewarded: Boolean) {
                function.onClose(adInfo, isRewarded)
            }

            override fun onAdShowFail(adInfo: AdInfo) {
                function.onClose(adInfo, false)
            }
        })
    }//showVideo

    /**
     * The wrapper is registered before AdManager.showAd, so callbacks fired during that call
     * already find it. It replaces any earlier interstitial wrapper, which then gets no further
     * events.
     */
    fun showInterstitial(force: Boolean = false, listener: OnAdListener): Boolean {
        if (!canShowInterstitial(force)) {
            LogUtil.i("[call showInterstitial]:Fail,不满足条件")
            return false
        }

        addInnerListener("interstitial", object : InnerListener() {
            override fun onAdShow(adInfo: AdInfo) {
                // Posting makes the caller's listener run on the main thread after the dispatching
                // loop has finished.
                handler.post {
                    listener.onAdShow(adInfo)
                }
            }

            override fun onAdRewarded(adInfo: AdInfo) {
                handler.post {
                    listener.onAdRewarded(adInfo)
                }
            }

            override fun onAdClick(adInfo: AdInfo) {
                handler.post {
                    listener.onAdClick(adInfo)
                }
            }

            override fun onAdClose(adInfo: AdInfo, isRewarded: Boolean) {
                handler.post {
                    listener.onAdClose(adInfo, isRewarded)
                }
            }

            override fun onAdRevenuePaid(adInfo: AdInfo) {
                handler.post {
                    listener.onAdRevenuePaid(adInfo)
                }
            }

            override fun onAdShowFail(adInfo: AdInfo) {
                handler.post {
                    listener.onAdShowFail(adInfo)
                }
            }
        })
        val result = adManager.showAd("interstitial", activity)
        LogUtil.i("[call showInterstitial]:$result!")
        return result
    }//showInterstitial

    /**
     * Gate order matters. The click gate from Tools.cantOnClick(800) is consulted only after
     * canShowVideo passes, and the wrapper is registered only after both. A rejected call
     * therefore leaves the earlier video wrapper in place.
     */
    fun showVideo(listener: OnAdListener):Boolean{
        if (!canShowVideo()) {
            LogUtil.i("[call showVideo]:Fail,不满足显示条件")
            return false
        }
        if (Tools.cantOnClick(800)) {
            LogUtil.i("[call showVideo]:Fail,点击太频繁")
            return false
        }
        addInnerListener("video", object : InnerListener() {

            override fun onAdShow(adInfo: AdInfo) {
                handler.post {
                    listener.onAdShow(adInfo)
                }
            }

            override fun onAdRewarded(adInfo: AdInfo) {
                handler.post {
                    listener.onAdRewarded(adInfo)
                }
            }

            override fun onAdClick(adInfo: AdInfo) {
                handler.post {
                    listener.onAdClick(adInfo)
                }
            }

            override fun onAdRevenuePaid(adInfo: AdInfo) {
                handler.post {
                    listener.onAdRevenuePaid(adInfo)
                }
            }

            override fun onAdClose(adInfo: AdInfo, isRewarded: Boolean) {
                handler.post {
                    listener.onAdClose(adInfo, isRewarded)
                }
            }

            override fun onAdShowFail(adInfo: AdInfo) {
                handler.post {
                    listener.onAdShowFail(adInfo)
                }
            }
        })
        val result = adManager.showAd("video", activity)
        LogUtil.i("[call showVideo]:$result!")
        return result
    }//showVideo


    /**
     * -1 passes regardless of offset. Otherwise the level must reach offset: level 5 with offset 3
     * passes, level 2 does not.
     */
    private fun checkCompleteLevel(completeLevel: Int, offset:Int):Boolean {
        return completeLevel >= offset||completeLevel==-1
    }//checkCompleteLevel

    /**
     * 静态属性
     */
    companion object {

        private var isDebug = false
        /**
         * Shared across instances so the platform handler's onInit runs once per process.
         */
        private var isFirstStart = true
        /**
         * Counts skipped interstitial opportunities between shows. canShowInterstitial is its only
         * reader and writer.
         */
        private var lastStep = 0

        private lateinit var countryCode:String
        /**
         * Set in onAdShowed and cleared in onAdClose of either type. While either flag is true,
         * interstitial and video show checks fail.
         */
        private var isInsShowing = false
        private var isVideoShowing = false
        private var isMissInterstitialOnce = true
        /**
         * Millisecond timestamp the interstitial cooldown is measured from; 0 means none yet.
         */
        private var lastInsShowTime:Long = 0

        private lateinit var sdkPlatformConfig: SdkPlatformConfig

        var defInsLevelIndex = 10// 插屏控制-对齐
        var defInsTimeInterval = 60// 插屏控制-间隔

        /**
         * addInnerListener keeps at most one wrapper per ad type here. It is internal, so other
         * classes in the module can reach it.
         */
        internal val innerListenerList = CopyOnWriteArrayList<InnerListener>()
        /**
         * Copy-on-write, so a listener added or removed during dispatch does not break the loops
         * that iterate it.
         */
        private val publicListenerList = CopyOnWriteArrayList<OnAdListener>()
        /**
         * onDestroy and updateVideoState lock this list while they walk it.
         */
        private val adEasyList = mutableListOf<SDKEasy>()

        @Keep
        @JvmStatic
        fun init(application: Application){
            IxtafenSdk2.init(application)
            SDKEasyMessage.registerCallback("sdkEasy_config_init_success", messageCallback)

            countryCode = Tools.getDeviceCountryCode(application)

            val list = formatConfig(application)

            // Each config key that BaseHandler.checkHandler accepts becomes the active config and
            // gets a handler. If several keys pass, the last one iterated wins.
            for (key in list.keys){
                if (BaseHandler.checkHandler(key)) {
                    list[key]?.run {
                        checkAdUnit(SDKEasy.countryCode)

                        sdkPlatformConfig = this
                        sdkPlatformConfig.sdkPlatform = BaseHandler.initHandler(application, key, SDKEasyHandlerListener())
                    }
                }
            }

            // With no usable key, a default SdkPlatformConfig is used, so the init block still
            // finds the property set.
            if(!::sdkPlatformConfig.isInitialized){
                sdkPlatformConfig = SdkPlatformConfig()
            }
            // Copied once here, so setDebug must be called before init for the platform config to
            // carry it.
            sdkPlatformConfig.isDebug = isDebug
            LogUtil.i("[init application]:${sdkPlatformConfig.sdkPlatform}")
        }//init

        private fun getTag(activity: Activity):String{
            return activity.javaClass.simpleName
        }//getTag

        private fun findSDKEasy(activity: Activity):SDKEasy?{
            // Searches from the end so the newest instance for a class name wins.
            for (i in adEasyList.indices.reversed()){
                val adEasy = adEasyList[i]
                if (adEasy.getTag() == getTag(activity)){
                    return adEasy
                }
            }
            return null
        }//findSDKEasy

        private fun findSDKEasy(activityCls: Class<out Activity>):SDKEasy?{
            for (i in adEasyList.indices.reversed()){
                val adEasy = adEasyList[i]
                if (adEasy.getTag() == activityCls.simpleName){
                    return adEasy
                }
            }
            return null
        }//findSDKEasy

        @Keep
        @JvmStatic
        fun agreePrivacy(context: Context) {

            // Only instances currently in sdkEasyMap are told. One created later is not reached by
            // this call.
            for (adEasy in sdkEasyMap.values){
                adEasy.adHandler.agreePrivacy(context)
            }
        }//agreePrivacy

        @Keep
        @JvmStatic
        fun getCtrlConfigManager(): CtrlConfigManager {
            // Builds a new manager around the current CtrlConfig.config on every call.
            return CtrlConfigManager(CtrlConfig.config)
        }//getCtrlConfigManager

        fun getCountryCode(): String {
            return countryCode
        }//getCountryCode

        @Keep
        @JvmStatic
        fun getSdkPlatformConfig(): SdkPlatformConfig {
            return sdkPlatformConfig
        }//getSdkPlatformConfig

        /**
         * Lines are joined without separators, which JSON tolerates. Returns an empty map when the
         * asset is missing or unreadable, fails to parse, or parses to null.
         */
        private fun formatConfig(context: Context):Map<String,SdkPlatformConfig>{
            var inputStream: InputStream? = null
            try {
                inputStream = context.assets.open("sdk_easy_config.json")
                val reader = BufferedReader(InputStreamReader(inputStream,"utf-8"))
                reader.use {
                    val stringBuffer = StringBuffer()
                    it.forEachLine { res ->
                        stringBuffer.append(res)
                    }
                    try {
                        return GsonHolder.getGson().fromJson(stringBuffer.toString(), object : TypeToken<Map<String, SdkPlatformConfig?>?>() {}.type) ?: mutableMapOf()
                    } catch (e: Exception) {
                    }
                }
            }catch (e:IOException){
                e.printStackTrace()
            }finally {
                try {
                    inputStream?.close()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
            return mutableMapOf()
        }//formatConfig

        @Keep
        @JvmStatic
        fun getInstance(activityCls: Class<out Activity>):SDKEasy?{
            return findSDKEasy(activityCls)
        }//getInstance

        @Keep
        @JvmStatic
        fun getInstance(activity: Activity, activityImp:SDKEasyActivityImp):SDKEasy{
            var instance = findSDKEasy(activity)
            if (instance==null){
                instance = SDKEasy(activity, activityImp)
                adEasyList.add(instance)
            }
            return instance
        }//getInstance

        @Keep
        @JvmStatic
        fun addUserAtt(att: String) {
            UserAttributeUtil.addUserAtt(att)
        }//addUserAtt

        @Keep
        @JvmStatic
        fun setDebug(isDebug:Boolean){
            Companion.isDebug = isDebug
            LogUtil.setDebug(isDebug)
        }//setDebug

        /**
         * Passes each element with its index, walking from the last index to the first.
         */
        private inline fun <T> downForeach(list: List<T>, block:(Int, T)->Unit){
            for (i in list.indices.reversed()){
                block(i,list[i])
            }
        }//downForeach

        /**
         * Non-interstitial events go only to listeners tagged with that type. Interstitial events
         * go to every listener, leaving each wrapper's own type check to filter them.
         */
        private fun forEach(list: List<InnerListener>, info: AdInfo, block: (InnerListener) -> Unit){
            for (listener in list){
                if (listener.tag != info.type && info.type != "interstitial"){
                    continue
                }
                block(listener)
            }
        }//forEach

        /**
         * Keyed by activity simple class name. The shared event listener reads it to check each
         * instance's video state.
         */
        private val sdkEasyMap: MutableMap<String, SDKEasy> = ConcurrentHashMap()

        private val messageCallback = object :SDKEasyMessage.MessageCallback{
            override fun callback(key: String?, anyValue: AnyValue?) {
                if (key == "sdkEasy_config_init_success"){

                }
            }
        }//messageCallback


        /**
         * The only listener handed to the platform handler. Each event is first offered to the
         * per-show wrappers, then to every public listener.
         */
        private class SDKEasyHandlerListener:HandlerAdListener{
            override fun onAdStartLoad(adInfo: AdInfo) {
                LogUtil.i("[onAdStartLoad]:${adInfo.type},${adInfo.platform}")
                for (listener in publicListenerList){
                    listener.onAdStartLoad(adInfo)
                }
            }

            override fun onAdLoaded(adInfo: AdInfo) {
                LogUtil.i("[onAdLoaded]:${adInfo.type},${adInfo.platform}")
                // updateVideoState(true) runs once for each instance whose AdManager has a video.
                // false runs only when none has one.
                if (adInfo.type == "video") {
                    var isHaveVideo = false
                    for (adEasy in sdkEasyMap.values) {
                        if (adEasy.adManager.hasAd("video")) {
                            updateVideoState(true)
                            isHaveVideo = true
                        }
                    }
                    if (!isHaveVideo) {
                        updateVideoState(false)
                    }
                }

                synchronized(publicListenerList) {
                    for (listener in publicListenerList) {
                        listener.onAdLoad(adInfo)
                    }
                }
            }

            override fun onAdShowed(adInfo: AdInfo) {
                LogUtil.i("[onAdShowed]:${adInfo.type},${adInfo.platform}")
                when(adInfo.type){
                    "video" ->{
                        isVideoShowing = true
                    }
                    "interstitial" ->{
                        isInsShowing = true
                    }
                }

                forEach(innerListenerList, adInfo){listener ->
                    listener.onAdShow(adInfo)
                }
                for (listener in publicListenerList) {
                    listener.onAdShow(adInfo)
                }
            }

            override fun onAdRewarded(adInfo: AdInfo) {
                LogUtil.i("[onAdRewarded]:${adInfo.type},${adInfo.platform}")
                forEach(innerListenerList, adInfo){listener ->
                    listener.onAdRewarded(adInfo)
                }
                for (listener in publicListenerList) {
                    listener.onAdRewarded(adInfo)
                }
            }

            override fun onAdClose(adInfo: AdInfo, isRewarded: Boolean) {
                LogUtil.i("[onAdClose]:${adInfo.type},${adInfo.platform}:${isRewarded}")
                forEach(innerListenerList, adInfo){listener ->
                    listener.onAdClose(adInfo, isRewarded)
                }
                for (listener in publicListenerList){
                    listener.onAdClose(adInfo, isRewarded)
                }

                // Public listeners are called before the showing flags are cleared below, so a
                // show check made synchronously inside their onAdClose still fails. The posted
                // wrapper callbacks run after the flags are cleared.
                val insCtrl = CtrlConfig.init().insCtrl
                when(adInfo.type){
                    "video" ->{
                        isVideoShowing = false
                        isInsShowing = false
                        // A video close bounds the interstitial cooldown only when
                        // resetAfVideoTime is positive; otherwise the clock is untouched.
                        if (insCtrl.resetAfVideoTime > 0) {
                            resetInsShowTime(true)
                        }
                        var isHaveVideo = false
                        for(adManager in sdkEasyMap.values){
                            if (adManager.adManager.hasAd("video")){
                                updateVideoState(true)
                                isHaveVideo = true
                            }
                        }
                        if (!isHaveVideo){
                            updateVideoState(false)
                        }
                    }
                    "interstitial" ->{
                        isInsShowing = false
                        isVideoShowing = false
                        // An interstitial close restarts the full cooldown from the moment it
                        // closed.
                        resetInsShowTime()
                    }
                }
            }

            override fun onAdShowFail(adInfo: AdInfo, errorMsg: String) {
                LogUtil.e("[onAdShowFail]:${adInfo.type},${adInfo.platform}:${errorMsg}")
                forEach(innerListenerList, adInfo){listener ->
                    listener.onAdShowFail(adInfo)
                }
                for (listener in publicListenerList){
                    listener.onAdShowFail(adInfo)
                }
            }

            override fun onAdLoadFail(adInfo: AdInfo, errorMsg: String) {
                LogUtil.e("[onAdLoadFail]:${adInfo.type},${adInfo.platform}:${errorMsg}")
                synchronized(publicListenerList){
                    for (listener in publicListenerList){
                        listener.onAdLoadFail(adInfo)
                    }
                }
            }

            override fun onAdRevenuePaid(adInfo: AdInfo) {
                LogUtil.i("[onAdRevenuePaid]:${adInfo.type},${adInfo.platform}")
                forEach(innerListenerList, adInfo){listener ->
                    listener.onAdRevenuePaid(adInfo)
                }

                for (listener in publicListenerList) {
                    listener.onAdRevenuePaid(adInfo)
                }
            }

            override fun onAdError(adInfo: AdInfo, errorMsg: String) {
                LogUtil.e("[onAdError]:${adInfo.type},${adInfo.platform}:${errorMsg}")
                for (listener in publicListenerList){
                    listener.onAdError(adInfo, errorMsg)
                }
            }

            override fun onAdClick(adInfo: AdInfo) {
                LogUtil.i("[onAdClick]:${adInfo.type},${adInfo.platform}")
                forEach(innerListenerList, adInfo){listener ->
                    listener.onAdClick(adInfo)
                }
                for (listener in publicListenerList) {
                    listener.onAdClick(adInfo)
                }
            }

        }//SDKEasyHandlerListener

        /**
         * Plain mode stamps now. Video mode keeps the elapsed time but caps it at (cdTime -
         * resetAfVideoTime) seconds, so at least resetAfVideoTime seconds remain. Example with
         * cdTime 60 and resetAfVideoTime 20: 100 s after the last interstitial, the stamp moves to
         * 40 s ago, leaving 20 s. At 10 s after it, the stamp stays, leaving 50 s.
         */
        private fun resetInsShowTime(byVideo:Boolean = false) {
            lastInsShowTime = if (byVideo) {
                val config = CtrlConfig.init()
                val cdTimer = min(System.currentTimeMillis() - lastInsShowTime, (config.insCtrl.cdTime - config.insCtrl.resetAfVideoTime) * 1000L)
                System.currentTimeMillis() - cdTimer
            }else{
                System.currentTimeMillis()
            }
        }//resetInsShowTime

        /**
         * Visits instances from last to first and posts onto each one's main handler. The first
         * argument is true only for the last-added instance, so an activity can tell the newest
         * instance from earlier ones.
         */
        private fun updateVideoState(haveVideo:Boolean){
            synchronized(adEasyList){
                val size = adEasyList.size
                downForeach(adEasyList){i,adEasy->
                    adEasy.handler.post {
                        adEasy.activityImp.onVideoCheck(i == size - 1, haveVideo)
                    }
                }
            }
        }
    }//SDKEasyCompanion

}//SDKEasy

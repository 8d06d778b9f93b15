/*
 * Static entry point for analytics: each top-level call forwards to one shared EventTracker, which
 * sends the event, default parameter or user property to Firebase, Umeng and Yifan as its enable
 * flags allow. The EventPlatform enum aims a call at a single backend. It sets its thread-local
 * flag, runs the same top-level call, then clears the flag, and the tracker's enable getters read
 * those flags during the call. Listeners in the shared ListenerSet and remoteCallback see each
 * event the default tracker logs, with default parameters merged in.
 */
package com.ixtafen.event

import android.content.Context
import android.os.Bundle
import com.ixtafen.event.internal.DefaultEventTracker
import com.ixtafen.event.internal.EventTracker
import com.ixtafen.config.util.SdkDetector
import com.ixtafen.event.tracking.EventTracker as IEventTracker
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.callbacks.ParamsCallback
import com.ixtafen.remote_config.observers.ListenerSet

object EwEventSDK {

    private var customTracker: DefaultEventTracker? = null

    /**
     * Resolved anew on each call, so whenever customTracker holds a tracker it receives every
     * forwarded call in place of defaultTracker.
     */
    private val tracker: EventTracker
        get() = customTracker ?: defaultTracker


    /**
     * 获取用户属性
     */
    @JvmStatic
    fun getUserProperty(name: String): String? = tracker.getUserProperty(name)

    /**
     * 在BUNDLE的基础上，移除一个默认值
     */
    @JvmStatic
    fun removeDefaultEventParameter(context: Context, key: String) = tracker.removeDefaultEventParameter(context, key)

    /**
     * 设置用户属性，用户在一段时间内的表现，将会被区分为相应的用户群体
     */
    @JvmStatic
    fun setUserProperty2(context: Context, propertyName: String, propertyValue: Any) = tracker.setUserProperty2(context, propertyName, propertyValue)

    /**
     * 设置用户属性，用户在一段时间内的表现，将会被区分为相应的用户群体
     */
    @JvmStatic
    fun setUserPropertyString(context: Context, propertyName: String, propertyValue: String) = setUserProperty2(context, propertyName, propertyValue)

    /**
     * 在BUNDLE的基础上，添加一个默认值
     */
    @JvmStatic
    fun addDefaultEventParameter(context: Context, key: String, value: Any) = tracker.addDefaultEventParameter(context, key, value)

    /**
     * 记录打点事件
     */
    @JvmStatic
    fun logEvent2(context: Context, event: String) = tracker.logEvent(context, event)

    /**
     * 记录打点事件
     */
    @JvmStatic
    fun logEventWithBundle(context: Context, event: String, params: Bundle) = tracker.logEventWithBundle(context, event, params)

    /**
     * 记录打点事件
     */
    @JvmStatic
    fun logEventWithParams(context: Context, event: String, params: Map<String, Any>) = tracker.logEventWithParams(context, event, params)


    private val listeners = ListenerSet<IEventTracker>()

    /**
     * Object properties initialize in declaration order, so listeners must stay above this line;
     * otherwise the tracker would be built before its listener set exists.
     */
    private val defaultTracker: EventTracker = EventTracker(listeners)

    /**
     * Called by the tracker after each logged event with the event name and the merged parameter
     * map; logEvent passes null instead of a map when no defaults exist.
     */
    @JvmStatic
    var remoteCallback: ParamsCallback? = null
        private set

    @JvmStatic
    val firebasePlatform = EventPlatform.FIREBASE
    @JvmStatic
    val umengPlatform = EventPlatform.UMENG
    @JvmStatic
    val yifanPlatform = EventPlatform.YIFAN

    private var platforms = arrayOf<EventPlatform>()

    /**
     * The app's default platform: the first available one, in the order of the config sources.
     */
    @JvmStatic
    fun getEventPlatform(): EventPlatform = when {
        // Checks run top to bottom, so with both Firebase and Umeng detected the answer is
        // FIREBASE; YIFAN is returned with no detection check of its own.
        SdkDetector.isFirebaseAvailable -> firebasePlatform
        SdkDetector.isUmengAvailable -> umengPlatform
        else -> yifanPlatform
    }

    /**
     * Each constant carries the matching EwAnalyticsSDK platform in value. Its methods go through
     * the same top-level entry points, so a default parameter added for one platform still lands
     * in the tracker's shared map and reaches the other platforms' later events.
     */
    enum class EventPlatform(val value: EwAnalyticsSDK.AnalyticsPlatform) {
        FIREBASE(EwAnalyticsSDK.AnalyticsPlatform.FIREBASE), UMENG(EwAnalyticsSDK.AnalyticsPlatform.UMENG), YIFAN(EwAnalyticsSDK.AnalyticsPlatform.YIFAN);

        // Read by EventTracker's is*Enabled getters. While one platform's flag is true, the other
        // platforms are skipped for that call. The flag is held per thread, so concurrent calls
        // on other threads do not see it.
        private val onlyThisPlatformFlag = ThreadLocal<Boolean>()

        /**
         * An unset ThreadLocal reads as false, since null == true fails.
         */
        var onlyThisPlatform: Boolean
            get() = onlyThisPlatformFlag.get() == true
            set(value) = onlyThisPlatformFlag.set(value)

        /**
         * The finally block clears the flag even when block throws; it writes false rather than
         * the earlier value, so a nested call for the same platform ends the narrowing for the
         * rest of the outer block.
         */
        private fun runOnlyThisPlatform(block: () -> Unit) {
            onlyThisPlatform = true
            try {
                block()
            } finally {
                onlyThisPlatform = false
            }
        }

        /**
         * 在BUNDLE的基础上，添加一个默认值
         */
        fun addDefaultEventParameters(context: Context, key: String, value: Any) = runOnlyThisPlatform { addDefaultEventParameter(context, key, value) }

        /**
         * 记录打点事件
         */
        fun logEvent(context: Context, event: String) = runOnlyThisPlatform { logEvent2(context, event) }

        /**
         * 在BUNDLE的基础上，移除一个默认值
         */
        fun removeDefaultEventParameters(context: Context, key: String) = runOnlyThisPlatform { removeDefaultEventParameter(context, key) }

        /**
         * 设置用户属性，用户在一段时间内的表现，将会被区分为相应的用户群体
         */
        fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) = runOnlyThisPlatform { setUserProperty2(context, propertyName, propertyValue) }

        /**
         * 记录打点事件
         */
        fun logEvent(context: Context, event: String, params: Bundle) = runOnlyThisPlatform { logEventWithBundle(context, event, params) }

        /**
         * 记录打点事件
         */
        fun logEvent(context: Context, event: String, params: Map<String, Any>) = runOnlyThisPlatform { logEventWithParams(context, event, params) }
    }

}

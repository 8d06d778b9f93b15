/*
 * Keeps default event parameters and user properties in memory and fans each call out to Firebase
 * Analytics, Umeng and the Yifan data agent. It then notifies listeners, writes the log and calls
 * EwEventSDK.remoteCallback. Each backend is gated by an enable flag, switched on in init, and by
 * the thread-local onlyThisPlatform flags of EwEventSDK's platforms. A set flag admits its backend
 * and shuts out the others; with none set, each backend uses its fallback field. Firebase gets
 * defaults through setDefaultEventParameters, while Umeng, Yifan and listeners get them merged
 * into a fresh per-event map.
 */
package com.ixtafen.event.internal

import android.content.Context
import android.os.Bundle
import app.status.AppStatus
import app.status.storage.SharedPrefsStatusPool
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.config.EventLogConfig
import com.ixtafen.event.tracking.EventTracker as IEventTracker
import com.ixtafen.remote_config.observers.ListenerSet
import com.zenratra.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

open class EventTracker internal constructor(private val listeners: ListenerSet<IEventTracker>) {
    private val userProperties: HashMap<String, String>
    private val defaultParams: ConcurrentHashMap<String, Any>
    private var firebaseEnabled = false
    private var umengEnabled = false
    private var yifanEnabled = false
    private var firebaseFallback = true
    // Yifan gets only the calls made for its platform: its data agent is started only where the
    // app turns it on, and a user property sent before that start throws.
    private var yifanFallback = false

    /**
     * Returns whether the event went to Firebase, which callers use to build the platform list for
     * the log line; a null bundle leaves Firebase to attach only the defaults set through
     * setDefaultEventParameters.
     */
    private fun logFirebase(context: Context, event: String, bundle: Bundle?): Boolean {
        if (!isFirebaseEnabled) return false
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
        return true
    }

    /**
     * A null map, which logEvent passes when no defaults exist, selects the plain onEvent
     * overload.
     */
    private fun logUmeng(context: Context, event: String, map: Map<String, Any>?): Boolean {
        if (!isUmengEnabled) return false
        if (map == null) MobclickAgent.onEvent(context, event)
        else MobclickAgent.onEventObject(context, event, map)
        return true
    }

    private fun logYifan(event: String, map: Map<String, Any>?): Boolean {
        if (!isYifanEnabled) return false
        YFDataAgent.trackEvents(event, map)
        return true
    }

    /**
     * Types without a typed put are stored as their toString, so a listOf(1, 2) value becomes the
     * string "[1, 2]".
     */
    private fun toBundle(map: Map<String, Any>): Bundle {
        val bundle = Bundle()
        for ((key, value) in map) {
            when (value) {
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is String -> bundle.putString(key, value)
                is Float -> bundle.putFloat(key, value)
                is Double -> bundle.putDouble(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
        return bundle
    }

    /**
     * Run once from init, turning all three backends on; which of them a given call reaches is
     * then decided by the is*Enabled getters.
     */
    private fun enableFlags() {
        try {
            firebaseEnabled = true
        } catch (ignore: Throwable) {
        }
        try {
            umengEnabled = true
        } catch (ignore: Throwable) {
        }
        try {
            yifanEnabled = true
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Copies bundle entries over the map in place and skips null values, so a bundle key replaces
     * a default with the same key; the same map is returned.
     */
    private fun mergeBundleInto(bundle: Bundle, map: HashMap<String, Any>): HashMap<String, Any> {
        for (key in bundle.keySet()) {
            val value = bundle[key]
            if (value != null) {
                map[key] = value
            }
        }
        return map
    }

    /**
     * Example: with no flag set, firebaseFallback is true and Firebase receives the call; with
     * only yifanPlatform's flag set, the result is false.
     */
    private val isFirebaseEnabled: Boolean
        get() = firebaseEnabled &&
                if (EwEventSDK.firebasePlatform.onlyThisPlatform) true
                else if (EwEventSDK.umengPlatform.onlyThisPlatform || EwEventSDK.yifanPlatform.onlyThisPlatform) false
                else firebaseFallback

    protected val isYifanEnabled: Boolean
        get() = yifanEnabled && (if (EwEventSDK.yifanPlatform.onlyThisPlatform) true
        else if (EwEventSDK.firebasePlatform.onlyThisPlatform || EwEventSDK.umengPlatform.onlyThisPlatform) false
        else yifanFallback)

    /**
     * The whole current default map is converted and sent to Firebase on each change; Umeng and
     * Yifan pick defaults up only when later events merge them.
     */
    fun addDefaultEventParameter(context: Context, key: String, value: Any) {
        defaultParams[key] = value
        if (isFirebaseEnabled) {
            FirebaseAnalytics.getInstance(context).setDefaultEventParameters(toBundle(defaultParams))
        }
        EventLogConfig.log("addDefaultEventParameters", "key:$key", "value:$value")
    }

    fun logEvent(context: Context, event: String) {
        // Copied so later default changes do not alter the map handed to backends and listeners;
        // null rather than an empty map when no defaults exist.
        val map = if (defaultParams.isEmpty()) null else HashMap(defaultParams)
        // With no platform flag set, the log reads platform:[firebase,umeng,] because Yifan's
        // fallback is false.
        val builder = StringBuilder("platform:[")
        if (logFirebase(context, event, null)) builder.append("firebase,")
        if (logUmeng(context, event, map)) builder.append("umeng,")
        if (logYifan(event, map)) builder.append("yifan")
        listeners.notifyListeners { trackEvent(event, map) }
        builder.append(']')
        EventLogConfig.log("logEvent", event, builder.toString())
        EwEventSDK.remoteCallback?.onParams(event, map)
    }

    fun getUserProperty(name: String): String? = userProperties[name]

    fun logEventWithBundle(context: Context, event: String, params: Bundle) {
        val builder = StringBuilder("platform:[")
        // Firebase gets only the caller's bundle, its defaults coming from
        // setDefaultEventParameters; the other backends get defaults plus bundle.
        if (logFirebase(context, event, params)) builder.append("firebase,")
        // Example: defaults {a=1, b=2} and bundle {b=3} give {a=1, b=3}.
        val map = HashMap<String, Any>(defaultParams)
        mergeBundleInto(params, map)
        if (logUmeng(context, event, map)) builder.append("umeng,")
        if (logYifan(event, map)) builder.append("yifan")
        builder.append(']')
        EventLogConfig.log("logEvent", event, map, builder.toString())
        listeners.notifyListeners { trackEvent(event, map) }
        EwEventSDK.remoteCallback?.onParams(event, map)
    }

    fun removeDefaultEventParameter(context: Context, key: String) {
        // Removing a key that is absent is allowed; value is then null and the log shows
        // value:null.
        val value = defaultParams.remove(key)
        if (isFirebaseEnabled) {
            FirebaseAnalytics.getInstance(context).setDefaultEventParameters(toBundle(defaultParams))
        }
        EventLogConfig.log("removeDefaultEventParameters", "key:$key", "value:$value")
    }

    fun logEventWithParams(context: Context, event: String, params: Map<String, Any>) {
        val builder = StringBuilder("platform:[")
        // Firebase is listed from this check rather than from logFirebase's result; both read the
        // same flags on the calling thread.
        if (isFirebaseEnabled) {
            builder.append("firebase,")
            logFirebase(context, event, toBundle(params))
        }
        // Call params are put over the defaults, so a shared key takes the call's value.
        val map = HashMap(defaultParams)
        map.putAll(params)
        if (logUmeng(context, event, map)) builder.append("umeng,")
        if (logYifan(event, map)) builder.append("yifan")
        listeners.notifyListeners { trackEvent(event, map) }
        builder.append(']')
        EventLogConfig.log("logEvent", event, map, builder.toString())
        EwEventSDK.remoteCallback?.onParams(event, map)
    }

    /**
     * Stores the text form for getUserProperty, while Yifan and AppStatus get typed values; Umeng
     * receives no user property here. Example: a Double 2.5 is kept as "2.5" and written to
     * AppStatus as the float 2.5f.
     */
    open fun setUserProperty2(context: Context, propertyName: String, propertyValue: Any) {
        val value = propertyValue.toString()
        userProperties[propertyName] = value
        // Assigned on every call before the AppStatus writes below, using the application context
        // so no Activity context is held.
        SharedPrefsStatusPool.context = context.applicationContext
        if (isFirebaseEnabled) FirebaseAnalytics.getInstance(context).setUserProperty(propertyName, value)
        if (isYifanEnabled) YFDataAgent.trackUserSet(mapOf(propertyName to propertyValue))
        when (propertyValue) {
            is Boolean -> AppStatus.setBoolean(propertyName, propertyValue)
            is Int -> AppStatus.setInt(propertyName, propertyValue)
            is Long -> AppStatus.setLong(propertyName, propertyValue)
            is Float -> AppStatus.setFloat(propertyName, propertyValue)
            is String -> AppStatus.setString(propertyName, propertyValue)
            is Double -> AppStatus.setFloat(propertyName, propertyValue.toFloat())
            else -> AppStatus.setString(propertyName, propertyValue.toString())
        }

        listeners.notifyListeners { setUserProperty(propertyName, value) }
        EventLogConfig.log("setUserProperty", "propertyName:$propertyName", "propertyValue:$value")
    }

    /**
     * An explicit umengPlatform call passes even when disabledForUmeng is set; otherwise
     * disabledForUmeng shuts Umeng out before the other flags and umengFallback are read.
     */
    protected val isUmengEnabled: Boolean
        get() = umengEnabled && (if (EwEventSDK.umengPlatform.onlyThisPlatform) true
        else if (disabledForUmeng) false
        else if (EwEventSDK.firebasePlatform.onlyThisPlatform || EwEventSDK.yifanPlatform.onlyThisPlatform) false
        else umengFallback)
    private var umengFallback = true

    companion object {
        /**
         * 是否在一般状态下禁用友盟后台，用EwEventSDK.umengPlatform.onlyThisPlatform调用时无影响
         */
        private var disabledForUmeng = false
    }


    /**
     * Runs after the property initializers declared above it, so the fallback fields already hold
     * their values when the flags are enabled.
     */
    init {

        userProperties = HashMap()
        defaultParams = ConcurrentHashMap()
        enableFlags()
    }
}

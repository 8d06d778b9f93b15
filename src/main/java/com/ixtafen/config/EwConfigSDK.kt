/*
 * Reads remote configuration values through one enum constant per remote source, next to a
 * singleton that records the source SdkDetector reports when the object is first used. Each
 * constant reads through proxy. Before createImpInstance runs with an Application, proxy is the
 * StaticConfigReader built from that constant's number; afterwards it is the CachedConfigReader.
 * Every typed getter passes its key and default to proxy unchanged, and isSupport and loadState
 * also ask proxy.
 */
package com.ixtafen.config

import android.app.Application
import com.ixtafen.config.listener.ParamsLoadedListener
import com.ixtafen.config.listener.ValueChangeListener
import com.ixtafen.config.util.SdkDetector
import com.ixtafen.config.value.CachedConfigReader
import com.ixtafen.config.value.ConfigReader
import com.ixtafen.config.value.StaticConfigReader
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.callbacks.ConfigCallback
import com.ixtafen.remote_config.callbacks.OnlineParams
import com.ixtafen.remote_config.observers.ListenerSet
import com.ixtafen.remote_config.values.ConfigValue

object EwConfigSDK {
    private val firebase = RemoteSource.FIREBASE
    @JvmStatic
    val umeng = RemoteSource.UMENG
    private val yifan = RemoteSource.YIFAN
    private val custom = RemoteSource.CUSTOM
    private val ixtafen = RemoteSource.IXTAFEN

    @JvmStatic
    var params: ValueChangeListener? = null
        private set

    /**
     * 当前SDK远程配置源
     */
    private var currentSource: RemoteSource = SdkDetector.remoteSource

    /**
     * The remote source of this SDK.
     */
    @JvmStatic
    fun getConfig(): RemoteSource = currentSource

    @JvmStatic
    var remoteSdk: ConfigCallback? = null
        private set

    @JvmStatic
    var remoteConfig: OnlineParams? = null
        private set



    /**
     * The constructor argument is not kept as a property; it is only used to compute the private
     * int source below.
     */
    enum class RemoteSource(source: EwAnalyticsSDK.RemoteSource) {
        FIREBASE(EwAnalyticsSDK.RemoteSource.FIREBASE),
        UMENG(EwAnalyticsSDK.RemoteSource.UMENG),
        YIFAN(EwAnalyticsSDK.RemoteSource.YIFAN),
        IXTAFEN(EwAnalyticsSDK.RemoteSource.CONFIG_JSON_notSupportYet),
        CUSTOM(EwAnalyticsSDK.RemoteSource.CUSTOM);

        /**
         * Maps each analytics source to the int compared against the reader's mode in isSupport;
         * note IXTAFEN is 5 and CUSTOM is 4, so the numbers do not follow declaration order.
         */
        private val source: Int = when(source) {
            EwAnalyticsSDK.RemoteSource.FIREBASE -> 1
            EwAnalyticsSDK.RemoteSource.UMENG -> 2
            EwAnalyticsSDK.RemoteSource.YIFAN -> 3
            EwAnalyticsSDK.RemoteSource.CONFIG_JSON_notSupportYet -> 5
            EwAnalyticsSDK.RemoteSource.CUSTOM -> 4
        }

        /**
         * Null until createImpInstance runs; each constant is a single instance, so the reader set
         * here serves every caller of that constant from then on.
         */
        private var imp: ConfigReader? = null

        /**
         * Each constant owns its own set, and createImpInstance hands this same set to the cached
         * reader, so listeners added earlier stay registered.
         */
        private var paramLoadedListeners = ListenerSet<ParamsLoadedListener>()

        fun addOnParamsLoadedListener(listener: ParamsLoadedListener) {
            paramLoadedListeners.addListener(listener)
        }

        fun removeOnParamsLoadedListener(listener: ParamsLoadedListener) {
            paramLoadedListeners.removeListener(listener)
        }

        /**
         * Passes the constant itself so the reader knows which source it serves; a second call
         * builds a new reader over the same listener set.
         */
        fun createImpInstance(application: Application) {
            imp = CachedConfigReader(application, this, paramLoadedListeners)
        }

        /**
         * Declared after source so it receives the computed number, for UMENG
         * StaticConfigReader(2); placed above source it would see the Int default 0.
         */
        private val defaultImp = StaticConfigReader(this.source)

        internal val proxy: ConfigReader
            get() = imp ?: defaultImp

        /**
         * For UMENG this is true only while the active reader reports mode 2.
         */
        val isSupport: Boolean
            get() = proxy.mode == source

        fun loadState(): Int {
            return proxy.version
        }

        /**
         * Passes a null default to fetch, so what a missing key yields is left to the reader.
         */
        operator fun get(key: String): ConfigValue {
            return proxy.fetch(key, null)
        }

        fun getIntValue(key: String, defaultValue: Int = 0): Int {
            return proxy.getInt(key, defaultValue)
        }

        fun getDoubleValue(key: String, defaultValue: Double = 0.0): Double {
            return proxy.getDouble(key, defaultValue)
        }

        fun getStringValue(key: String, default: String = ""): String {
            return proxy.getString(key, default)
        }

        fun getFloatValue(key: String, defaultValue: Float = 0f): Float {
            return proxy.getFloat(key, defaultValue)
        }

        fun getLongValue(key: String, defaultValue: Long = 0L): Long {
            return proxy.getLong(key, defaultValue)
        }

        fun getBooleanValue(key: String, defaultValue: Boolean = false): Boolean {
            return proxy.getBoolean(key, defaultValue)
        }

        /** 值来源是REMOTE时返回其字符串值，否则返回null. */
        fun getOnlineParam(key: String): String? {
            // Returns the string when the value came from REMOTE and null in every other case,
            // including defaults.
            val value = this[key]
            return if (value.getSource() == EwAnalyticsSDK.ValueSource.REMOTE) {
                value.asString()
            } else {
                null
            }
        }

    }


}

/*
 * Source that keeps its values in a ConfigManager loaded from JSON. The values come first from a
 * cached file in the app's files directory, then from an HTTP fetch whose result replaces the
 * cache. init sets the status to 1 and runs both steps on a new thread; readiness is then posted
 * to the main thread. The store's callback forwards key and value pairs to logUserProperty, while
 * putValue and getBoolean do nothing here.
 */
package com.ixtafen.config.source

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.listener.ParamsLoadedListener
import com.ixtafen.config.log.ConfigLogger
import com.ixtafen.config.util.ConfigManager
import com.ixtafen.config.util.FileUtils
import com.ixtafen.config.util.HttpUtil
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.observers.ListenerSet
import com.ixtafen.remote_config.runtime.MainHandler
import com.ixtafen.remote_config.values.ConfigValue
import com.ixtafen.remote_config.values.FallbackValue
import org.json.JSONObject
import java.io.File

class JsonFileConfigSource : ConfigSourceBase() {
    /**
     * Shared between the loader thread that fills it and the callers of getItem.
     */
    private val store = ConfigManager()

    init {
        // Set in the constructor, so it is in place before init's loader thread loads the store.
        store.callback = { k, v -> logUserProperty(k, v) }
    }

    private fun notifyParamsLoaded(source: JsonFileConfigSource, listener: ListenerSet<ParamsLoadedListener>) {
        source.setStatus(2)
        ConfigLogger.log("onParamsLoaded")
        EwAnalyticsSDK.config?.onComplete()
        EwConfigSDK.remoteSdk?.onComplete()
        listener.notifyListeners { onParamsLoaded() }
    }

    private fun fetchRemoteJson(dir: File, source: JsonFileConfigSource, listener: ListenerSet<ParamsLoadedListener>) {
        val file = File(dir, "remote_config.json")
        if (file.exists()) {
            val cache = FileUtils.readText(file)
            // An unreadable cache or bad JSON is ignored, and the fetch still runs.
            if (cache != null) {
                try {
                    source.store.loadConfig(JSONObject(cache))
                } catch (e: Exception) {
                }
            }
        }
        // When the fetch returns null the cached values are kept and listeners are still notified.
        val json = HttpUtil.fetchJson("")
        // An empty object is neither cached nor loaded, so the older file stays.
        if (json != null && json.length() > 0) {
            // Written before loading, so the next start reads it even if loading throws here.
            FileUtils.writeText(json.toString(), file)
            try {
                source.store.loadConfig(json)
            } catch (e: Exception) {
            }
        }
        ConfigLogger.log("initialize Contoso Json File Remote Config Success!")
        val onParamsLoaded = Runnable { notifyParamsLoaded(source, listener) }
        // Listeners run on the main thread, not on the loader thread.
        MainHandler.post2(onParamsLoaded)
    }

    override fun init(application: Application, listener: ListenerSet<ParamsLoadedListener>) {
        super.init(application, listener)
        ConfigLogger.log("initialize Contoso Remote Config")
        val dir = File(application.filesDir, "ew_config")
        if (!dir.exists()) dir.mkdirs()
        setStatus(1)
        val runnable = Runnable { fetchRemoteJson(dir, this, listener) }
        // Each init starts its own plain thread, which ends once readiness is posted.
        Thread(runnable).start()
    }

    /**
     * Answers from whatever the store holds now, which before the loader finishes is at most the
     * cached file's data.
     */
    override fun getItem(key: String): FallbackValue? = store.getRemoteValue(key)

    override fun putValue(key: String, value: ConfigValue, force: Boolean) {}
    override fun getBoolean(key: String): Boolean? = null
    override val name: String = "ixtafen_config_data"
}

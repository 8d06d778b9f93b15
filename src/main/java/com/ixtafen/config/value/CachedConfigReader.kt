/*
 * Reads config values through a remote source and keeps the last value for each key in
 * preferences, so a key seen before can keep its cached value or report a change against it. The
 * constructor maps the chosen RemoteSource to a mode number and loads the cached JSON into
 * localValues. Only after that does it initialise the source. fetch chooses per key between debug
 * override, source item, cached value and default, notifies the listeners and writes the result
 * back through saveValue. saveValue keeps cacheJson, localValues and the stored string in step.
 */
package com.ixtafen.config.value

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.listener.ParamsLoadedListener
import com.ixtafen.config.log.ConfigLogger
import com.ixtafen.config.util.VersionCounters
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.observers.ListenerSet
import com.ixtafen.remote_config.prefs.PrefsProvider
import com.ixtafen.remote_config.prefs.PrefsReader
import com.ixtafen.remote_config.values.ConfigValue
import com.ixtafen.remote_config.values.FallbackValue
import com.ixtafen.remote_config.values.StringValue
import org.json.JSONObject

internal class CachedConfigReader(
    application: Application,
    source: EwConfigSDK.RemoteSource,
    listener: ListenerSet<ParamsLoadedListener>
) : ConfigReader(
    when (source) {
        /**
         * ConfigReader turns these mode numbers into a source; modes 1 to 3 become the empty
         * source when their SDK is missing.
         */
        EwConfigSDK.RemoteSource.FIREBASE -> 1
        EwConfigSDK.RemoteSource.UMENG -> 2
        EwConfigSDK.RemoteSource.YIFAN -> 3
        EwConfigSDK.RemoteSource.CUSTOM -> 4
        EwConfigSDK.RemoteSource.IXTAFEN -> 5
    }
) {

    private val storage: PrefsReader = PrefsProvider.getPrefs(application)
    private val cacheJson: JSONObject
    // In-memory copy of cacheJson as strings; fetch treats any key present here as already cached.
    private val localValues = HashMap<String, String>()
    // Keys whose values were set while a write was running, flushed into cacheJson by the next
    // saveValue call.
    private val pendingKeys = HashSet<String>()
    private var updating = false

    init {
        // All cached values live as one JSON string stored under the source's name, defaulting to
        // an empty object.
        var stored = storage.getString(this.source.name, "{}")
        // nothing cached yet: take over the legacy "config_data" entry
        if (VersionCounters.getRevisionCount() < 42 && stored.length == 2) {
            stored = storage.getString("config_data", "{}")
            // Only a non-empty legacy object is copied under the new key, and the legacy entry
            // itself is left in place.
            if (stored.length > 2) {
                val editor = storage.edit()
                editor.putString(this.source.name, stored)
                editor.apply()
            }
        }

        // Unparsable stored text starts an empty cache instead of failing construction.
        cacheJson = try {
            JSONObject(stored)
        } catch (e: Exception) {
            JSONObject()
        }
        val iterator = cacheJson.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // optString gives the string form of each entry, so numbers and nested objects are
            // cached as text.
            localValues[key] = cacheJson.optString(key)
        }

        this.source.init(application, listener)
    }

    private fun saveValue(key: String, value: String) {
        // localValues is updated before persisting, so later fetch calls see the value even if the
        // write below throws.
        localValues[key] = value
        // a write already in progress picks this key up later
        if (updating) {
            pendingKeys.add(key)
            return
        }

        updating = true
        try {
            // Queued keys are copied from localValues into cacheJson from a snapshot, so the set
            // can be cleared before iterating.
            if (pendingKeys.isNotEmpty()) {
                HashSet(pendingKeys).also {
                    pendingKeys.clear()
                }
                    .forEach { pending ->
                        localValues[pending]?.let { cacheJson.put(pending, it) }
                    }
            }
            cacheJson.put(key, value)
            val editor = storage.edit()
            // The whole cache object is rewritten on every save, not just the changed key.
            editor.putString(source.name, cacheJson.toString())
            editor.apply()
        } catch (e: Exception) {
        }
        // The catch swallows every exception, so updating is always reset here.
        updating = false
    }

    // prevLocal is the cached string tagged LOCAL; current is the debug override, else a non-blank
    // item from the source.
    override fun fetch(key: String, defaultValue: String?): ConfigValue {
        val prevLocal = localValues[key]?.let { StringValue(EwAnalyticsSDK.ValueSource.LOCAL, it) }
        var current = getDebugOverride(key)
            ?: source.getItem(key)?.takeIf { it.asString().isNotBlank() }

        // First read of this key: the chosen value is announced through onValue/onValueSet and
        // then cached.
        if (prevLocal == null) {
            var value: FallbackValue = current ?: StringValue(EwAnalyticsSDK.ValueSource.STATIC, defaultValue)
            // Listeners are skipped only when the source has an item and reports true for the key.
            // Example: no item and default "3" give a STATIC "3" that is announced and cached.
            if (source.getBoolean(key) != true || current == null) {
                // While overridden is set, valueSource reads REMOTE for EwAnalyticsSDK.config and
                // LOCAL for the remote SDK and params listeners.
                value.overridden = true
                value.valueSource = EwAnalyticsSDK.ValueSource.REMOTE
                EwAnalyticsSDK.config?.onValue(key, value)
                value.valueSource = EwAnalyticsSDK.ValueSource.LOCAL
                EwConfigSDK.remoteSdk?.onValue(key, value)
                EwConfigSDK.params?.onValueSet(key, value)
                value.overridden = false
                // A listener may chain a replacement value; if one can be detached it becomes the
                // result.
                val next = value.detachNext()
                if (next != null) {
                    value = next
                }
            }
            current = value
            // A STATIC value caches the raw default string; any other value caches its own text.
            if (current.getSource() === EwAnalyticsSDK.ValueSource.STATIC && defaultValue != null) {
                saveValue(key, defaultValue)
            } else {
                saveValue(key, current.asString())
            }
        } else if (current != null) {
            // A value that is not REMOTE, or a remote value equal to the cache, is simply
            // re-saved.
            if (current.getSource() !== EwAnalyticsSDK.ValueSource.REMOTE || prevLocal.asString() == current.asString()) {
                saveValue(key, current.asString())
            } else {
                // For a changed remote value, the source's flag picks the policy. false keeps the
                // cached value, and true accepts the remote one with a change notice. null runs
                // the full override notification and may take a chained replacement.
                val flag = source.getBoolean(key)
                if (flag == false) {
                    current = prevLocal
                } else if (flag == true) {
                    EwConfigSDK.remoteSdk?.onValueWithFallback(key, current, prevLocal)
                    EwConfigSDK.params?.onValueChanged(key, current, prevLocal)
                    saveValue(key, current.asString())
                } else {
                    current.overridden = true
                    current.valueSource = EwAnalyticsSDK.ValueSource.REMOTE
                    EwAnalyticsSDK.config?.onValueWithFallback(key, current, prevLocal)
                    current.valueSource = EwAnalyticsSDK.ValueSource.LOCAL
                    EwConfigSDK.remoteSdk?.onValueWithFallback(key, current, prevLocal)
                    EwConfigSDK.params?.onValueChanged(key, current, prevLocal)
                    current.overridden = false
                    val next = current.detachNext()
                    if (next != null) {
                        current = next
                    }
                    // Only a result that differs from the cached text is written.
                    if (current.asString() != prevLocal.asString()) {
                        saveValue(key, current.asString())
                    }
                }
            }
        } else {
            // The source has nothing usable for the key, so the cached value is served.
            current = prevLocal
        }

        val logger = ConfigLogger
        if (logger.isEnabled()) {
            val sourceText = when (current.getSource()) {
                EwAnalyticsSDK.ValueSource.STATIC -> "source:static"
                EwAnalyticsSDK.ValueSource.LOCAL -> "source:local"
                EwAnalyticsSDK.ValueSource.REMOTE -> "source:remote"
            }
            logger.log("getValue", "[$key:${current.asString()}]", sourceText)
        }
        // The last argument tells the source whether this key had no cached value before this
        // read.
        source.putValue(key, current, prevLocal == null)
        return current
    }
}

/*
 * Resolves remote parameter values from a JSON config whose filters are turned into boolean flags.
 * loadConfig passes the "variables" and then the "filters" sections to
 * JsonQueryMatcher.applyFilters, along with both pools and pendingValues, and replaces configs
 * with the parsed "parameters". onValueChanged re-runs pending filters when a key they read
 * changes and writes each result into memoryPool under the filter name. getRemoteValue picks the
 * first conditional value whose filters are all true there, so loadConfig must run before lookups
 * can return anything.
 */
package com.ixtafen.config.util

import app.status.AppStatus
import app.status.StatusNotifier
import app.status.listener.ChangeListener
import app.status.storage.MemoryStatusPool
import app.status.storage.SharedPrefsStatusPool
import app.status.storage.StatusPool
import app.status.util.KeyIdConverter
import com.ixtafen.config.model.AssociatedParam
import com.ixtafen.config.model.IxtafenParam
import com.ixtafen.config.model.IxtafenParamValue
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.values.FallbackValue
import com.ixtafen.remote_config.values.StringValue
import org.json.JSONObject

class ConfigManager : ChangeListener {

    /**
     * Maps each parameter name to its parsed parameter; the whole map is replaced, not merged,
     * whenever a loaded config has a "parameters" object.
     */
    private var configs = HashMap<String, IxtafenParam>()

    private val memoryPool = MemoryStatusPool()

    private val prefsPool = SharedPrefsStatusPool("ew_config_status_pool")

    /**
     * Maps each filter name to its query and the ids of the keys it last read; onValueChanged
     * re-runs only the entries whose ids include the changed key.
     */
    private val pendingValues = HashMap<String, AssociatedParam>()

    /**
     * Receives the experiment and variant of a matched A/B-tested value each time getRemoteValue
     * returns that value.
     */
    var callback: ((String, String) -> Unit)? = null

    /**
     * Entries that are not objects or have no "filters" array are skipped, and a missing value or
     * default becomes an empty string. The A/B pair is kept only when "abtest" is true and both
     * "exp" and "variant" are non-empty.
     */
    private fun parseValue(json: JSONObject): IxtafenParam {
        val valuesJson = json.optJSONArray("conditionalValues")
        val defaultValue = json.opt("defaultValue")?.toString() ?: ""

        val values: ArrayList<IxtafenParamValue> = if (valuesJson != null && valuesJson.length() > 0) {
            val length = valuesJson.length()
            ArrayList<IxtafenParamValue>(length).apply {
                for (i in 0 until length) {
                    val valueJson = valuesJson.optJSONObject(i) ?: continue
                    val filtersJson = valueJson.optJSONArray("filters") ?: continue

                    val value = valueJson.opt("value")?.toString() ?: ""
                    val filters = Array(filtersJson.length()) { index ->
                        filtersJson.optString(index) ?: ""
                    }

                    var abTest: Pair<String, String>? = null
                    if (valueJson.optBoolean("abtest")) {
                        val exp = valueJson.optString("exp")
                        val variant = valueJson.optString("variant")
                        if (exp.isNotEmpty() && variant.isNotEmpty()) {
                            abTest = exp to variant
                        }
                    }

                    add(IxtafenParamValue(value, filters, abTest))
                }
            }
        } else {
            ArrayList(0)
        }

        return IxtafenParam(defaultValue, values)
    }

    /**
     * Returns the first non-null value found in memoryPool, then prefsPool, then AppStatus, or
     * null if none has it.
     */
    private fun findValue(key: String): Any? {
        var value = memoryPool.getValue(key)
        if (value == null) {
            value = prefsPool.getValue(key)
            if (value == null) {
                value = AppStatus.getValue(key)
            }
        }
        return value
    }

    fun loadConfig(json: JSONObject) {
        val type = json.optString("type")
        // A payload of any other type leaves all state untouched.
        if (type != "filters") {
            return
        }

        pendingValues.clear()

        // Drops the previous config's pending filters along with this listener, so their stale
        // queries are not re-run.
        StatusNotifier.getValueListeners().removeListener(this)

        json.optJSONObject("variables")?.let {
            JsonQueryMatcher.applyFilters(it
                , memoryPool
                , prefsPool
                , pendingValues
                , this
                , ::findValue)
        }

        json.optJSONObject("filters")?.let {
            JsonQueryMatcher.applyFilters(it
                , memoryPool
                , prefsPool
                , pendingValues
                , this
                , ::findValue)
        }

        json.optJSONObject("parameters")?.let {
            val hashMap = HashMap<String, IxtafenParam>()
            // Non-object entries are skipped; if "parameters" is absent, the previous configs stay
            // in place.
            for (key in it.keys()) {
                val param = it.optJSONObject(key) ?: continue
                val value = parseValue(param)
                hashMap[key] = value
            }

            configs = hashMap
        }
    }

    override fun onValueChanged(key: String, newValue: Any, oldValue: Any?, pool: StatusPool?) {
        if (pendingValues.isEmpty()) {
            return
        }

        val id = KeyIdConverter.toId(key)

        // Iterates over a copy because matching entries may be removed from pendingValues inside
        // the loop.
        for ((k, v) in pendingValues.toList()) {
            if (KeyIdConverter.containsId(v.array, id)) {
                val keys = HashSet<String>()

                // The pool stores the new value only after its listeners ran, so the changed key is
                // read from newValue.
                val isMatches = JsonQueryMatcher.matches(v.json) {
                    keys.add(it)
                    if (it == key) newValue else findValue(it)
                }

                memoryPool.setBoolean(k, isMatches)

                // A query that read no keys cannot change any more, so it leaves the map, and the
                // listener goes once none remain; otherwise its ids are replaced by the keys read
                // in this run.
                if (keys.isEmpty()) {
                    pendingValues.remove(k)
                    if (pendingValues.isEmpty()) {
                        StatusNotifier.getValueListeners().removeListener(this)
                    }
                } else {
                    v.array = KeyIdConverter.toIds(keys)
                }
            }
        }
    }

    /**
     * Unknown keys give null.
     */
    fun getRemoteValue(key: String): FallbackValue? {
        val param = configs[key] ?: return null

        for (value: IxtafenParamValue in param.values) {
            // An empty filters array matches, since all is true on no elements; a filter missing
            // from memoryPool counts as false.
            val isMatches = value.filters.all {
                return@all memoryPool.getBoolean(it) == true
            }
            if (isMatches) {
                value.abTest?.let {
                    callback?.invoke(it.first, it.second)
                }

                return StringValue(EwAnalyticsSDK.ValueSource.REMOTE, value.value)
            }
        }

        return StringValue(EwAnalyticsSDK.ValueSource.REMOTE, param.defaultValue)
    }
}

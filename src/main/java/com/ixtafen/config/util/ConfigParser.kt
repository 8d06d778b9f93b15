/*
 * Turns a remote JSON payload into per-config lists of values guarded by conditions that apply to
 * the running build and device. parseConfigs first runs parseCondition on every entry of
 * "conditions". Each condition is checked against the application id, flavor, platform, version
 * code and names, locale and time windows, and it also takes a random draw whose result is cached
 * in the caller's JSON object. Conditions that pass are indexed by their cond_version. Each
 * config's values are then kept only when they reference a passing condition, and they are sorted
 * so the highest version comes first.
 */
package com.ixtafen.config.util

import com.ixtafen.config.semver4j.Semver
import com.ixtafen.remote_config.condition.Condition
import com.ixtafen.remote_config.condition.KeyValue
import com.ixtafen.remote_config.runtime.BuildInfo
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

object ConfigParser {

    /**
     * Returns null when the condition does not apply to this install. Otherwise it returns a
     * Condition carrying the version, the time-window flag, the switch time and the property map.
     * Random draws are written into cacheJson, and the remaining A/B rates are updated in
     * randomCacheMap.
     */
    private fun parseCondition(condition:JSONObject
                               , application:String
                               , version:Semver
                               , versionCode:Int
                               , firstVersion:Semver
                               , cacheJson:JSONObject
                               , randomCacheMap:HashMap<String, Double>) : Condition? {
        val versionInt = condition.optInt("cond_version")
        // A missing "application", "flavor" or "platform" defaults to the current value, so only
        // an explicit mismatch rejects the condition.
        if (condition.optString("application", application) != application) {
            return null
        }
        val flavor = condition.optString("flavor", BuildInfo.versionTag ?: "")
        if (flavor != (BuildInfo.versionTag ?: "")) {
            return null
        }
        val platform = condition.optString("platform", "android")
        if (platform != "android") {
            return null
        }

        condition.optJSONObject("version_code")?.run {
            if (!matchesVersionCode(this, versionCode)) {
                return null
            }
        }

        condition.optJSONObject("version_name")?.run {
            if (!matchesVersionName(this, version)) {
                return null
            }
        }

        condition.optJSONObject("first_version_name")?.run {
            if (!matchesVersionName(this, firstVersion)) {
                return null
            }
        }

        // The current locale language must appear in the array; an empty array therefore rejects
        // the condition. Countries below follow the same rule.
        condition.optJSONArray("languages")?.run {
            val langName = Locale.getDefault().language

            var temp = false
            for (i in 0 until length()) {
                if (optString(i) == langName) {
                    temp = true
                }
            }
            if (!temp) {
                return null
            }
        }

        condition.optJSONArray("countries")?.run {
            val countriesName = Locale.getDefault().country

            var temp = false
            for (i in 0 until length()) {
                if (optString(i) == countriesName) {
                    temp = true
                }
            }
            if (!temp) {
                return null
            }
        }

        // Properties with an empty name or value are dropped; if "properties" is absent, keyValues
        // stays null.
        val keyValues = condition.optJSONArray("properties")?.run {
            val hashMap = HashMap<String, String>()
            for (i in 0 until length()) {
                val item = getJSONObject(i)
                if (item != null) {
                    val key = item.optString("name")
                    val value = item.optString("value")
                    if (key.isNotEmpty() && value.isNotEmpty()) {
                        hashMap[key] = value
                    }
                }
            }
            hashMap
        }

        var requestBeforeTime:Long = 0
        var isB:Boolean? = null

        // "time" is in seconds. Without gmt, the zone's raw offset is subtracted so the value is
        // read as local clock time: 3600 with a +1h zone gives 3,600,000 - 3,600,000 = 0 ms. Once
        // that moment has passed the condition is rejected; otherwise isB becomes true, with
        // requestBeforeTime as its end.
        condition.optJSONObject("request_before_time")?.run {
            val gmt = optBoolean("gmt")
            requestBeforeTime = optInt("time") * 1000L
            if (!gmt) {
                requestBeforeTime -= TimeZone.getDefault().rawOffset
            }
            if (System.currentTimeMillis() > requestBeforeTime) {
                return null
            } else {
                isB = true
            }
        }

        // Only when the start is still in the future does isB become false, and the start then
        // overwrites requestBeforeTime; a start already past changes nothing.
        condition.optJSONObject("request_after_time")?.run {
            val gmt = optBoolean("gmt")
            val time = optInt("time")* 1000L
            val requestAfterTime = if (gmt) {
                time
            } else {
                time - TimeZone.getDefault().rawOffset
            }
            if (System.currentTimeMillis() < requestAfterTime) {
                isB = false
                requestBeforeTime = requestAfterTime
            }
        }

        val abTest = condition.optString("ab_test")
        val random = condition.optDouble("random_per")

        // A random rate outside the open range (0, 1), including a missing one read as NaN, skips
        // sampling entirely.
        if (random > 0.0 && random < 1.0) {
            val cacheKey = versionInt.toString()
            // isNull is also true for an absent key, so each cond_version is sampled once and
            // later parses reuse the stored decision.
            if (cacheJson.isNull(cacheKey)) {
                if (abTest.isEmpty()) {
                    val result = Random.nextDouble() < random
                    cacheJson.put(cacheKey, result)
                    if (!result) {
                        return null
                    }
                } else {
                    // Conditions sharing an ab_test name split one draw into consecutive slices,
                    // in array order. With a draw of 0.5, a first condition at 0.3 fails and
                    // leaves 0.2. A next one at 0.4 then passes, and the group is set to 100.0, so
                    // every later condition in it fails.
                    val remainingRate = randomCacheMap[abTest]
                    val realRemainingRate =
                        remainingRate
                            ?: Random.nextDouble()

                    val result = realRemainingRate < random
                    randomCacheMap[abTest] = if (result) {
                        100.0
                    } else {
                        realRemainingRate - random
                    }
                    cacheJson.put(cacheKey, result)
                    if (!result) {
                        return null
                    }
                }
            } else {
                // A stored false, or a stored value that is not a boolean, rejects the condition.
                if (!cacheJson.optBoolean(cacheKey)) {
                    return null
                }
            }
        }

        return Condition(versionInt
            , isB
            , requestBeforeTime
            , keyValues)
    }

    /**
     * Compares the build's version code using the "rule" and "value" fields. For single-number
     * rules, a value that does not parse makes the check pass, and an unknown or missing rule
     * passes too.
     */
    private fun matchesVersionCode(jsonObject: JSONObject, versionCode: Int): Boolean {
        val rule = jsonObject.optString("rule")
        val value = jsonObject.optString("value")

        when (rule) {
            "eq" -> {
                val value2 = try {
                    value.toInt()
                } catch (e: Exception) {
                    return true
                }
                return versionCode == value2
            }
            "in" -> {
                var contains = false
                // Non-numeric entries are ignored: "10,abc,12" with version code 12 matches "in"
                // and fails "nin".
                val values = value.split(",")
                for (s in values) {
                    try {
                        if (s.toInt() == versionCode) {
                            contains = true
                            break
                        }
                    } catch (e: Exception) {
                        //ignore
                    }
                }
                return contains
            }
            "nin" -> {
                var contains = false
                val values = value.split(",")
                for (s in values) {
                    try {
                        if (s.toInt() == versionCode) {
                            contains = true
                            break
                        }
                    } catch (e: Exception) {
                        //ignore
                    }
                }
                return !contains
            }
            "gt" -> {
                val value2 = try {
                    value.toInt()
                } catch (e: Exception) {
                    return true
                }
                return versionCode > value2
            }
            "lt" -> {
                val value2 = try {
                    value.toInt()
                } catch (e: Exception) {
                    return true
                }
                return versionCode < value2
            }
            "gte" -> {
                val value2 = try {
                    value.toInt()
                } catch (e: Exception) {
                    return true
                }
                return versionCode >= value2
            }
            "lte" -> {
                val value2 = try {
                    value.toInt()
                } catch (e: Exception) {
                    return true
                }
                return versionCode <= value2
            }
            "reg" -> return Regex(value).containsMatchIn(versionCode.toString())
            "neq" -> {
                val value2 = try {
                    value.toInt()
                } catch (e: Exception) {
                    return true
                }
                return versionCode != value2
            }
            else -> return true
        }
    }

    /**
     * Applies the same rule names to a semantic version. "in" and "nin" compare each
     * comma-separated entry untrimmed against versionName.value, so "1.0, 1.1" lists " 1.1" and
     * never matches "1.1".
     */
    private fun matchesVersionName(jsonObject: JSONObject, versionName: Semver): Boolean {
        val rule = jsonObject.optString("rule")
        val value = jsonObject.optString("value")

        when (rule) {
            "eq" -> return versionName.isEqualTo(value)
            "in" -> return value.split(",").contains(versionName.value)
            "nin" -> return !value.split(",").contains(versionName.value)
            "gt" -> return versionName.isGreaterThan(value)
            "lt" -> return versionName.isLowerThan(value)
            "gte" -> return versionName.isGreaterThanOrEqualTo(value)
            "lte" -> return versionName.isLowerThanOrEqualTo(value)
            "reg" -> return Regex(value).containsMatchIn(versionName.value)
            "neq" -> return !versionName.isEqualTo(value)
            else -> return true
        }
    }

    /**
     * Orders by descending condition version; the default device condition, version -1, sorts
     * last.
     */
    private fun comparisonByVersion(o1: KeyValue<String, Condition>
                                    , o2: KeyValue<String, Condition>) : Int {
        return o2.value.version - o1.value.version
    }

    internal fun parseConfigs(json: JSONObject, conditionRandomMap : JSONObject)
            : HashMap<String, ArrayList<KeyValue<String, Condition>>>? {
        // A missing or false "switch" disables remote configs and yields null.
        val openSwitch = json.optBoolean("switch")
        if (!openSwitch) {
            return null
        }

        val conditions = json.optJSONArray("conditions") ?: JSONArray()
        val application = BuildInfo.APPLICATION_ID
        val version = Semver(BuildInfo.VERSION_NAME)
        val firstVersion = Semver(BuildInfo.firstVersionName)
        val versionCode = BuildInfo.versionCode

        // Remaining A/B rates live only for this call, while the decisions are persisted through
        // conditionRandomMap.
        val randomCacheMap = HashMap<String, Double>()
        val conditionMap = HashMap<Int, Condition> ()
        for (i in 0 until conditions.length()) {
            val jsonCondition = conditions.optJSONObject(i)
            if (jsonCondition != null) {
                val value = parseCondition(jsonCondition
                    , application
                    , version
                    , versionCode
                    , firstVersion
                    , conditionRandomMap
                    , randomCacheMap
                )
                if (value != null) {
                    // If two passing conditions share a cond_version, the later one in the array
                    // replaces the earlier.
                    conditionMap[value.version] = value
                }
            }
        }

        val defCondition = Condition(-1)

        // A missing "configs" array yields null even though condition sampling has already been
        // written to conditionRandomMap.
        val jsonConfigs = json.optJSONArray("configs") ?: return null
        val map = HashMap<String, ArrayList<KeyValue<String, Condition>>>()
        for (i in 0 until jsonConfigs.length()) {
            jsonConfigs.optJSONObject(i)?.run config@{
                val name = optString("name")
                if (name.isEmpty()) {
                    return@config
                }

                val array = ArrayList<KeyValue<String, Condition>>()

                // If this device's UUID is listed, the config gets only the device value under the
                // default condition, and its normal values are skipped.
                optJSONObject("devices")?.run devices@{
                    optJSONArray("uuids")?.run {
                        for (i in 0 until length()) {
                            if (optString(i) == BuildInfo.UUID) {
                                val value = this@devices.optString("value")
                                map[name] = arrayListOf(KeyValue(value, defCondition))
                                return@config
                            }
                        }
                    }

                }

                optJSONArray("values")?.run {
                    for (j in 0 until length()) {
                        optJSONObject(j)?.run {
                            // Values that are missing or JSON null, or that reference a condition
                            // absent from conditionMap, are skipped, so a config can end up with
                            // an empty list.
                            if (!isNull("value")) {
                                val temp = optString("value")
                                val condition = conditionMap[optInt("condition")]
                                if (condition != null) {
                                    array.add(KeyValue(temp, condition))
                                }
                            }
                        }
                    }
                }

                // The highest condition version comes first. A later config with the same name
                // replaces an earlier one.
                array.sortWith(ConfigParser::comparisonByVersion)
                map[name] = array
            }
        }
        return map
    }
}

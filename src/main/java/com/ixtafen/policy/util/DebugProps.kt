/*
 * Reads debug switches from Android system properties through reflection on
 * android.os.SystemProperties, once, when the object is first used.
 */
package com.ixtafen.policy.util

import java.util.Calendar

internal object DebugProps {
    val localTimeDebug = getBooleanProperty("debug.ewpolicy.localTime")
    private val skipAuthDebug = getBooleanProperty("debug.ewpolicy.skipAuth")
    /**
     * Birth time in epoch millis that many years before now, so age 20 gives now minus 20 years;
     * null when the property is empty or not an integer.
     */
    val debugBirthDate = getIntProperty("debug.ewpolicy.age")?.let {
        Calendar.getInstance().run {
            add(Calendar.YEAR, -it)
            time.time
        }
    }

    /**
     * True only for "true" in any case or "1"; any failure, such as the class missing off-device,
     * logs and yields false.
     */
    fun getBooleanProperty(key: String): Boolean {
        return try {
            val sp = Class.forName("android.os.SystemProperties")
            val get = sp.getMethod("get", String::class.java)
            val s = get.invoke(null, key).toString()
            "true".equals(s, true) || "1" == s
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun getIntProperty(key: String): Int? {
        return try {
            val sp = Class.forName("android.os.SystemProperties")
            val get = sp.getMethod("get", String::class.java)
            val s = get.invoke(null, key).toString()
            if (s.isNotEmpty()) s.toInt() else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

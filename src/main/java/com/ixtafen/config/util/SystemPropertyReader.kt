/*
 * Reads Android system properties by reflection on android.os.SystemProperties; getBoolean parses
 * the raw string.
 */
package com.ixtafen.config.util

object SystemPropertyReader {
  fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = try {
    val value = readSystemProperty(key)
    // Null or empty values give defaultValue; otherwise only "true" in any case is true, so "1"
    // gives false.
    value?.takeIf { it.isNotEmpty() }?.toBoolean() ?: defaultValue
  } catch (e: Exception) {
    defaultValue
  }

  fun readSystemProperty(key: String): String? {
    return try {
      val systemProperties = Class.forName("android.os.SystemProperties")
      val method = systemProperties.getMethod("get", String::class.java)
      if (method == null) {
        return null
      }
      method.isAccessible = true
      val invoke = method.invoke(null, key)
      if (invoke != null) {
        invoke.toString()
      } else {
        null
      }
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }
}

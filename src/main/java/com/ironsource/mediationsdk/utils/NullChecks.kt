/*
 * Null helpers: orDefault falls back to a default, and isNotNullOrLog logs the message as an API
 * error and returns false on null.
 */
package com.ironsource.mediationsdk.utils

import com.ironsource.mediationsdk.logger.IronLog

object NullChecks {

    @JvmStatic
    fun <T> orDefault(value: T?, defaultValue: T?): T? = value ?: defaultValue

    @JvmStatic
    fun isNotNullOrLog(value: Any?, errorMessage: String): Boolean {
        if (value != null)
            return true

        IronLog.API.error(errorMessage)
        return false
    }
}

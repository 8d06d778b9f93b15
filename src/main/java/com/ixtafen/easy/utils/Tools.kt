/*
 * Small device and UI helpers: class lookup, dp/px conversion, a country-code lookup, a click
 * throttle and id masking. Only the click throttle keeps state. lastClickTime is shared by every
 * caller of cantOnClick, so one accepted click blocks clicks from anywhere during the window.
 * getDeviceCountryCode tries the SIM, then the network or CDMA operator, then the locale, and
 * returns the first two-letter code in upper case, or an empty string.
 */
package com.ixtafen.easy.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import java.util.Locale

object Tools {
    /**
     * Window in milliseconds used by the no-argument cantOnClick. Because it is a var, changing it
     * affects all later calls.
     */
    var CAN_ONCLICK_TIME = 550L

    /**
     * Only ClassNotFoundException is caught, so linkage errors still propagate.
     */
    fun containsClass(className: String): Boolean {
        return try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    fun dpToPx(context: Context, dp: Float): Float {
        val displayMetrics = context.resources.displayMetrics
        // Adds 0.5 so that truncating the result to an int rounds it. At density 2.0, 10 dp gives
        // 20.5.
        return (dp * displayMetrics.density + 0.5f)
    }

    fun getDeviceCountryCode(context: Context): String {
        var sCountryCode: String? = null
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if (tm != null) {
            sCountryCode = tm.simCountryIso
            // A code that is not exactly two letters, including an empty one, falls through to the
            // next source.
            if (sCountryCode != null && sCountryCode.length == 2) {
                sCountryCode = sCountryCode.uppercase(Locale.ROOT)
                return sCountryCode
            }
            // On CDMA phones the code comes from the home operator property instead of
            // networkCountryIso.
            if (tm.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                sCountryCode = getCDMACountryIso()
            } else {
                sCountryCode = tm.networkCountryIso
            }
            if (sCountryCode != null && sCountryCode.length == 2) {
                sCountryCode = sCountryCode.uppercase(Locale.ROOT)
                return sCountryCode
            }
        }
        // locales is only available from API 24, so older versions read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sCountryCode = context.resources.configuration.locales[0].country
        } else {
            sCountryCode = context.resources.configuration.locale.country
        }
        if (sCountryCode != null && sCountryCode.length == 2) {
            sCountryCode = sCountryCode.uppercase(Locale.ROOT)
            return sCountryCode
        }
        return ""
    }

    // Maps the CDMA home operator's mobile country code to an ISO country code.
    @SuppressLint("PrivateApi")
    private fun getCDMACountryIso(): String? {
        try {
            // SystemProperties is reached by reflection. Any failure, including a non-numeric
            // prefix, is swallowed and gives null.
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            val homeOperator = get.invoke(c, "ro.cdma.home.operator.numeric") as? String
            // Only the first three digits are matched. For example, a value starting with 310
            // returns US, and an unlisted prefix returns null.
            if (homeOperator != null && homeOperator.length >= 3) {
                val mcc = homeOperator.substring(0, 3)
                when (Integer.parseInt(mcc)) {
                    330 -> {
                        return "PR"
                    }
                    310, 311, 312, 316 -> {
                        return "US"
                    }
                    283 -> {
                        return "AM"
                    }
                    232 -> {
                        return "AT"
                    }
                    255 -> {
                        return "UA"
                    }
                    204 -> {
                        return "NL"
                    }
                    414 -> {
                        return "MM"
                    }
                    450 -> {
                        return "KR"
                    }
                    619 -> {
                        return "SL"
                    }
                    434 -> {
                        return "UZ"
                    }
                    460 -> {
                        return "CN"
                    }
                    455 -> {
                        return "MO"
                    }
                    634 -> {
                        return "SD"
                    }
                    247 -> {
                        return "LV"
                    }
                    262 -> {
                        return "DE"
                    }
                }
            }
        } catch (ignored: Exception) {
        }
        return null
    }

    fun cantOnClick(): Boolean {
        return cantOnClick(CAN_ONCLICK_TIME)
    }

    private var lastClickTime: Long = 0
    /**
     * Returns true (ignore) when the last accepted click was 1 ms up to the window minus 1 ms ago.
     * Otherwise it records now and returns false. With a 550 ms window, clicks at 0, 300 and 600
     * ms give false, true, false, because a rejected click does not move lastClickTime. A span of
     * 0, or a negative span after a clock change, is allowed.
     */
    fun cantOnClick(CAN_ONCLICK_TIME: Long): Boolean {
        val now = System.currentTimeMillis()
        val span = now - lastClickTime
        if (span in 1 until CAN_ONCLICK_TIME) {
            return true
        }
        lastClickTime = now
        return false
    }

    fun getMosaicString(id: String?): String? {
        if (id == null) return null
        if (id.isEmpty() || id.length < 2) return id
        // For "abcdefgh": replaceLen is 4, s is 2, and "cdef" is replaced, giving "ab****gh".
        val replaceLen = id.length / 2
        val s = (id.length - replaceLen) / 2
        val stringBuilder = StringBuilder()
        var i = 0
        while (i < replaceLen) {
            stringBuilder.append("*")
            i++
        }
        return id.replaceRange(s, s + replaceLen, stringBuilder)
    }

    /**
     * Reverses dpToPx by removing the 0.5 offset before dividing. At density 2.0, 20.5 px gives 10
     * dp.
     */
    fun pxToDp(context: Context, dp: Float): Float {
        val displayMetrics = context.resources.displayMetrics
        return (dp - 0.5f) / displayMetrics.density
    }
}

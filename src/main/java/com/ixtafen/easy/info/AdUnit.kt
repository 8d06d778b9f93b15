/*
 * Describes one ad placement by type and code, plus free-form string parameters. Parameter wraps
 * the looked-up value and converts it only when read. Each numeric getter returns the caller's
 * default when the key is absent, the value is empty or it fails to parse, so bad configuration
 * never throws here. setParameter returns the unit so calls can be chained.
 */
package com.ixtafen.easy.info

class AdUnit {

    var type: String = "unknown"
    var code: String = ""

    /**
     * Keyed by the PARAMETER_ constants; values are kept as strings and parsed only on read.
     */
    var parameter: MutableMap<String, String> = mutableMapOf()

    fun getParameter(key: String): Parameter {
        // A missing key wraps null instead of failing.
        return Parameter(parameter[key])
    }

    fun setParameter(key: String, value: String): AdUnit {
        parameter[key] = value
        return this
    }

    inner class Parameter(private val value: String?) {

        fun getString(defValue: String): String {
            // Unlike the numeric getters, an empty string is returned as it is, not replaced by
            // the default.
            return value ?: defValue
        }

        fun getInt(defValue: Int): Int {
            // "12" gives 12; "" or null gives the default; "1.5" fails toInt and also gives the
            // default.
            return if (value.isNullOrEmpty()) defValue else {
                try {
                    value.toInt()
                } catch (_: Exception) {
                    defValue
                }
            }
        }

        fun getFloat(defValue: Float): Float {
            // "0.5" gives 0.5f; "abc" throws inside toFloat and gives the default.
            return if (value.isNullOrEmpty()) defValue else {
                try {
                    value.toFloat()
                } catch (_: Exception) {
                    defValue
                }
            }
        }

        fun getDouble(defValue: Double): Double {
            return if (value.isNullOrEmpty()) defValue else {
                try {
                    value.toDouble()
                } catch (_: Exception) {
                    defValue
                }
            }
        }

    }

    companion object {
        /**
         * 国家白名单
         */
        const val PARAMETER_COUNTRY_WHITE_LIST = "country_white_list"

        /**
         * 国家黑名单
         */
        const val PARAMETER_COUNTRY_BLACK_LIST = "country_black_list"

        /**
         * Qixun Banner广告位置（Gravity）
         * @see android.view.Gravity
         */
        const val PARAMETER_BANNER_GRAVITY = "banner_gravity"

        /**
         * Qixun Banner广告Y（垂直）方向偏移
         */
        const val PARAMETER_BANNER_TRANSLATION_Y = "banner_translation_y"
    }

}

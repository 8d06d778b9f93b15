/*
 * Defines the ad format codes and two pass-through checks, toQixunType and formatMaxType. Each
 * returns a known code as it is and logs an error before returning an unknown one unchanged.
 */
package com.ixtafen.easy.anno

import com.ixtafen.easy.utils.LogUtil

/**
 * 广告类型
 */
@Retention(
    AnnotationRetention.SOURCE
)
@MustBeDocumented
@Target(
    AnnotationTarget.FIELD,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE,
    AnnotationTarget.TYPE_PARAMETER
)
annotation class AdType {
    companion object {
        const val VIDEO = "video"
        const val INTERSTITIAL = "interstitial"
        const val BANNER = "banner"
        const val NATIVE = "native"
        const val UNKNOWN = "unknown"



        internal fun toQixunType(type: String): String {
            return when (type) {
                BANNER -> BANNER
                NATIVE -> NATIVE
                VIDEO -> VIDEO
                INTERSTITIAL -> INTERSTITIAL
                else -> {
                    LogUtil.e("未知的广告类型:$type")
                    type
                }
            }
        }

        /**
         * Compares against the same lowercase literals as the constants, so "Video" is logged as
         * unknown.
         */
        internal fun formatMaxType(type: String): String {
            return when (type) {
                "video" -> VIDEO
                "interstitial" -> INTERSTITIAL
                "banner" -> BANNER
                "native" -> NATIVE
                else -> {
                    LogUtil.e("未知的广告类型:$type")
                    type
                }
            }
        }

        /**
         * Runs the block for video, interstitial and banner in that order; native is not visited.
         * Because the function is inline, a return inside the block leaves the calling function.
         */
        internal inline fun foreach(function: (type: String) -> Unit) {
            function(VIDEO)
            function(INTERSTITIAL)
            function(BANNER)
        }
    }

}

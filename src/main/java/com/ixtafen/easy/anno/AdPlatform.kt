/*
 * Defines the string codes that name ad networks, plus two translators into them.
 * formatMaxPlatform turns a network display name reported by MAX into one of these codes, while
 * toQixunPlatform only checks that a code is one the qiXun path knows. Both log an error for an
 * unmatched name and hand the input back unchanged, so callers get a string rather than an
 * exception.
 */
package com.ixtafen.easy.anno

import com.ixtafen.easy.utils.LogUtil

/**
 * 广告平台
 * qiXun  启讯
 * max maxmum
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
/**
 * With SOURCE retention it is dropped at compile time, so tagging a field or parameter with it
 * only documents that the value should be one of the codes below; nothing checks this at runtime.
 */
annotation class AdPlatform {
    companion object {
        const val UNKNOWN = "unknown"

        // 启讯
        const val CHARTBOOST = "chartboost"//chartboost
        const val UNITY = "unityads"//unityads
        const val TAPJOY_BIDDING = "tapjoybidding"//tapjoybidding
        const val IRONSOURCE = "ironsrc"//ironsrc
        const val ADNATIVE = "adnative"//adnative
        const val VUNGLE = "vungle"//vungle
        const val INMOBI_BIDDING = "inmobibidding"//inmobibidding
        const val BYTEDANCE = "toutiao"//toutiao
        const val A4G = "a4g"//a4g
        const val MOBVISTA_BIDDING = "mobvistabidding"
        const val MOBVISTA = "mobvista"//mobvista
        const val ADMOB = "admob"//admob
        const val FINEADBOOST = "fineadboost"//fineadboost
        const val FACEBOOK = "facebook"//facebook
        const val SMAATO = "smaato"//smaato
        const val INMOBI = "inmobi"//inmobi
        const val APPLOVIN_BIDDING = "applovinbidding"//applovinbidding
        const val APPLOVIN = "applovin"//applovin
        const val FBIDDING = "fbidding"//fbidding
        const val HELIUM = "helium"//helium

        /**
         * Unlike the other codes, this one keeps mixed case, the same spelling MAX reports, so
         * formatMaxPlatform returns "AdColony" unchanged.
         */
        const val AdColony = "AdColony"

        /**
         * Matches the exact display name, case included. "Google AdMob" gives "admob", while
         * "google admob" falls to the else branch. "APPLOVIN_EXCHANGE" has no constant and maps to
         * itself.
         */
        fun formatMaxPlatform(name: String): String {
            return when (name) {
                "Mintegral" -> MOBVISTA
                "Adnative" -> ADNATIVE
                "Google AdMob" -> ADMOB
                "AppLovin" -> APPLOVIN
                "Unity Ads" -> UNITY
                "Ironsource" -> IRONSOURCE
                "Vungle" -> VUNGLE
                "Facebook" -> FACEBOOK
                "Chartboost" -> CHARTBOOST
                "Inmobi" -> INMOBI
                "ByteDance" -> BYTEDANCE
                "Smaato" -> SMAATO
                "Fineadboost" -> FINEADBOOST
                "APPLOVIN_EXCHANGE" -> "APPLOVIN_EXCHANGE"
                "Helium" -> HELIUM
                "Fbidding" -> FBIDDING
                "AdColony" -> AdColony
                else -> {
                    LogUtil.e("未知的平台:$name")
                    name
                }
            }
        }

        /**
         * Every branch returns its input, so the lookup's only effect is the error log. AdColony
         * and UNKNOWN are not listed, so toQixunPlatform("unknown") logs an error and returns
         * "unknown".
         */
        fun toQixunPlatform(name: String): String {
            return when (name) {
                TAPJOY_BIDDING -> TAPJOY_BIDDING
                INMOBI_BIDDING -> INMOBI_BIDDING
                BYTEDANCE -> BYTEDANCE
                A4G -> A4G
                MOBVISTA_BIDDING -> MOBVISTA_BIDDING
                MOBVISTA -> MOBVISTA
                ADMOB -> ADMOB
                FACEBOOK -> FACEBOOK
                SMAATO -> SMAATO
                INMOBI -> INMOBI
                APPLOVIN_BIDDING -> APPLOVIN_BIDDING
                APPLOVIN -> APPLOVIN
                FBIDDING -> FBIDDING
                HELIUM -> HELIUM
                CHARTBOOST -> CHARTBOOST
                UNITY -> UNITY
                IRONSOURCE -> IRONSOURCE
                VUNGLE -> VUNGLE
                FINEADBOOST -> FINEADBOOST
                ADNATIVE -> ADNATIVE
                else -> {
                    LogUtil.e("未知的平台:$name")
                    name
                }
            }
        }
    }
}

/*
 * Passes three privacy choices unchanged to AppLovinPrivacySettings; each call needs a Context,
 * and this object keeps no state of its own.
 */
package com.zaldelia.lib.ixtafen.ads2

import android.content.Context

import com.applovin.sdk.AppLovinPrivacySettings

/**
 * AppLovin 隐私相关开关封装。
 */
object AppLovinPrivacy {

    /**
     * "Do Not Sell My Personal Information" 开关。
     */
    fun setDoNotSell(doNotSell: Boolean, context: Context) {
        AppLovinPrivacySettings.setDoNotSell(doNotSell, context)
    }

    /**
     * 标记用户是否为年龄受限用户。
     */
    fun setAgeRestricted(ageRestricted: Boolean, context: Context) {
        // The SDK method is setIsAgeRestrictedUser, which is named differently from this wrapper.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(ageRestricted, context)
    }

    /**
     * 标记用户是否已同意。
     */
    fun setHasUserConsent(hasConsent: Boolean, context: Context) {
        AppLovinPrivacySettings.setHasUserConsent(hasConsent, context)
    }
}

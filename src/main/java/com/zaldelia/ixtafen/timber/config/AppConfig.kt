/*
 * Exposes BuildConfig.APP_DEBUG as isDebug, read once into a private field; the provider authority
 * constant stays private.
 */
package com.zaldelia.ixtafen.timber.config

import com.zaldelia.ixtafen.timber.BuildConfig

object AppConfig {
    private val DEBUG_FLAG: Boolean = BuildConfig.APP_DEBUG
    val isDebug: Boolean
        get() {
            return DEBUG_FLAG
        }

    private const val PROVIDER_AUTHORITY = "com.wood.lumber.out.provider"
}

/*
 * Holds process-wide app identity, read once from the package manager and from preferences. init
 * must run before the lateinit fields are read.
 */
package com.ixtafen.remote_config.runtime

import android.content.Context
import com.ixtafen.remote_config.prefs.PrefsProvider

internal object BuildInfo {

    /**
     * 唯一标识
     */
    lateinit var UUID: String

    lateinit var VERSION_NAME: String
    lateinit var firstVersionName: String
    lateinit var APPLICATION_ID: String
    var versionCode = 0

    /**
     * 版本标记
     */
    var versionTag: String? = null

    /**
     * 全局运行时序列号
     */
    private var sequence = longArrayOf(0)

    /**
     * Fills the fields from the installed package; the first version name and the UUID are kept
     * from the first run on.
     */
    @Synchronized
    fun init(context: Context) {
        // APPLICATION_ID is assigned last, so it marks a completed init and later calls return at
        // once.
        if (this::APPLICATION_ID.isInitialized) return
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        VERSION_NAME = info.versionName ?: ""
        @Suppress("DEPRECATION")
        versionCode = info.versionCode
        val prefs = PrefsProvider.getPrefs(context)
        val editor = prefs.edit()
        // An empty stored value counts as unset, so the current version name is saved and used.
        firstVersionName = prefs.getString("first_version_name", "").ifEmpty {
            VERSION_NAME.also { editor.putString("first_version_name", it) }
        }
        UUID = prefs.getString("uuid", "").ifEmpty {
            java.util.UUID.randomUUID().toString().also { editor.putString("uuid", it) }
        }
        // Both new entries are written in one asynchronous commit.
        editor.apply()
        APPLICATION_ID = context.packageName
    }
}

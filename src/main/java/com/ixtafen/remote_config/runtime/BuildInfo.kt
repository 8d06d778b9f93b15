package com.ixtafen.remote_config.runtime

internal object BuildInfo {

    /**
     * 唯一标识
     */
    lateinit var UUID: String

    /**
     * The lateinit fields throw if read before assignment.
     */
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
}

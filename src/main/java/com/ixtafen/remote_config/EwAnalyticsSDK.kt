package com.ixtafen.remote_config

import com.ixtafen.event.EwEventSDK
import com.ixtafen.remote_config.callbacks.ConfigCallback

/**
 * 使用EwAnalyticsSDK这个抽象与不同的事件进行沟通，不能直接使用针对某一个平台的SDK
 *
 * Use EwAnalyticsSDK to communicate with different platforms for event report, do not rely on any
 * special platform SDK.
 */
object EwAnalyticsSDK {
    var config: ConfigCallback? = null
        private set
    private var sdkEnabled = true
    private var remoteEnabled = true

    /**
     * When remote values are turned off the action is never run, so callers get the default
     * without touching the event SDK.
     */
    private fun <T> resolve(defaultValue: T, action: () -> T): T {
        return if (remoteEnabled) {
            action()
        } else {
            defaultValue
        }
    }



    /**
     * 获取指定名字的用户属性，远程参数关闭时返回null。
     *
     * Get the user property of the given name, or null when disabled.
     */
    @JvmStatic
    fun translateName(name: String): String? {
        // Returns null without calling EwEventSDK while remote values are disabled.
        return resolve(null) {
            EwEventSDK.getUserProperty(name)
        }
    }


    /**
     * 使用哪一个远程参数获取SDK。
     *
     * Which SDK to be use to fetch remote parameters.
     */
    enum class RemoteSource {
        /**
         * Firebase远程参数
         *
         * Remote configuration provided by Google
         */
        FIREBASE,

        /**
         * 友盟远程参数
         *
         * Remote configuration provided by Umeng
         */
        UMENG,

        /**
         * 自有平台远程参数
         *
         * Remote configuration of the own platform
         */
        YIFAN,

        /**
         *
         * 使用config.json文件中的全局参数（未完成）
         *
         * read parameters from "config.json"（not support yet.)
         */
        CONFIG_JSON_notSupportYet,

        /**
         * 自定义远程参数来源。 A source supplied by the app itself rather than one of the listed platforms.
         */
        CUSTOM
    }

    /**
     * 上报事件的平台。 Platforms events can be reported to.
     */
    enum class AnalyticsPlatform {
        FIREBASE,
        UMENG,
        YIFAN
    }

    /**
     * 获取的参数来自哪个平台
     *
     * which platform the value referenced get from
     */
    enum class ValueSource {
        /**
         * 使用默认值获取到的
         *
         * using default value
         */
        STATIC,

        /**
         *
         * 使用本地参数文件中获取到的
         *
         * using parameters from local config file
         */
        LOCAL,
        /**
         * 使用远程平台获取到的。 Value fetched from a remote platform.
         */
        REMOTE,
    }
}

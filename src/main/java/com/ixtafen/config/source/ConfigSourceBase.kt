/*
 * Common base of the config sources. init stores the Application, which logUserProperty needs, and
 * points SharedPrefsStatusPool at it, so subclasses call super.init before anything else. The
 * status is a plain int that subclasses set as loading proceeds, and it starts at 3.
 * logUserProperty reports a key's value to the event SDK, both under the key itself and as
 * "abtest".
 */
package com.ixtafen.config.source

import android.app.Application
import androidx.annotation.CallSuper
import app.status.AppStatus
import app.status.storage.SharedPrefsStatusPool
import com.ixtafen.config.listener.ParamsLoadedListener
import com.ixtafen.config.util.SdkDetector
import com.ixtafen.event.EwEventSDK
import com.ixtafen.remote_config.observers.ListenerSet
import com.ixtafen.remote_config.values.ConfigValue
import com.ixtafen.remote_config.values.FallbackValue

/**
 * 远程数据源
 */
abstract class ConfigSourceBase {
    private var application: Application? = null
    private var status = 3

    @CallSuper
    open fun init(application: Application, listener: ListenerSet<ParamsLoadedListener>) {
        this.application = application
        SharedPrefsStatusPool.context = application
    }

    /**
     * Config 状态
     * 1初始化中，不可用 2可用状态 3未初始化
     */
    fun setStatus(status: Int) {
        this.status = status
    }

    fun getStatus(): Int = status

    /**
     * 获取配置名称
     */
    abstract val name: String

    /**
     * 实现类中监听值改变
     */
    abstract fun putValue(key: String, value: ConfigValue, force: Boolean)

    /**
     * A null result lets callers such as loadParams and putValue stop early.
     */
    abstract fun getItem(key: String): FallbackValue?

    abstract fun getBoolean(key: String): Boolean?

    /**
     * 上传配置状态
     */
    protected fun logUserProperty(key: String, value: String) {
        // Before init there is no Application, so nothing is logged.
        val app = application ?: return
        // Reported only when the custom SDK is present and the value differs from what AppStatus
        // holds for the key; an unchanged value is skipped.
        if (SdkDetector.isCustomAvailable && value != AppStatus.getValue(key)) {
            EwEventSDK.setUserPropertyString(app, key, value)
            EwEventSDK.getEventPlatform().setUserProperty(app, "abtest", value)
        }
    }

}

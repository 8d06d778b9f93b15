package com.ixtafen.easy

import com.ixtafen.easy.info.AnyValue

object SDKEasyMessage {

    /**
     * value = true/false 配置初始化完成
     */
    const val KEY_SDKEASY_CONFIG_INIT_SUCCESS = "sdkEasy_config_init_success"

    /**
     * value = Boolean 移除广告通知
     */
    const val MSG_SDKEASY_CTRL_IS_REMOVE_AD = "sdkEasy_ctrl_is_remove_ad"

    /**
     * value = Int 关卡数量变更通知
     */
    const val MSG_SDKEASY_CTRL_STAGE_COUNT = "sdkEasy_ctrl_stage_count"

    /**
     * 日志通知
     */
    const val MSG_SDKEASY_BASE_API_PRINT_LOG = "sdkEasy_base_api_print_log"

    /**
     * 获取参数通知
     */
    const val MSG_SDKEASY_BASE_API_GET_PARAMETER = "sdkEasy_base_api_print_get_parameter"

    /**
     * Callbacks are kept per key in registration order; the same callback may be registered twice
     * and is then invoked twice.
     */
    private val messageCallbackMap = mutableMapOf<String, MutableList<MessageCallback>>()

    fun registerCallback(key: String, callback: MessageCallback) {
        synchronized(messageCallbackMap) {
            val list = messageCallbackMap[key] ?: mutableListOf()
            list.add(callback)
            messageCallbackMap[key] = list
        }
    }

    fun removeCallback(callback: MessageCallback) {
        synchronized(messageCallbackMap) {
            // Removes the callback from every key's list; emptied lists stay in the map.
            messageCallbackMap.values.forEach { it.remove(callback) }
        }
    }

    /**
     * Callbacks run synchronously while the lock is held, over a copy of the key's list, so a
     * callback may call registerCallback or removeCallback for the same key.
     */
    fun send(key: String, value: Any) {
        synchronized(messageCallbackMap) {
            messageCallbackMap[key]?.toList()?.forEach { msg -> msg.callback(key, AnyValue(value)) }
        }
    }

    fun interface MessageCallback {
        fun callback(key: String?, value: AnyValue?)
    }

}

package com.ixtafen.remote_config.observers

/**
 * 监听器集
 * @param CALL 监听器范型。需要确保其含有正确的equals及hashCode，一般是同一个地址
 */
open class ListenerSet<CALL> {
    /**
     * Duplicates collapse by equals/hashCode, so adding the same listener twice registers it once.
     */
    private val listeners: HashSet<CALL> = HashSet()

    /**
     * 加入监听
     * @param listener 监听器
     */
    open fun addListener(listener: CALL) {
        listeners.add(listener)
    }

    /**
     * 移除监听
     * @param listener 监听器
     */
    open fun removeListener(listener: CALL) {
        listeners.remove(listener)
    }

    /**
     * 通知监听器执行回调方法
     * @param call 回调方法，一般是一个Lambda式子
     */
    fun notifyListeners(call: CALL.() -> Unit) {
        if (listeners.isEmpty()){
            return
        }
        // Iterating over a snapshot lets callbacks add or remove listeners without breaking the
        // loop.
        val copy = HashSet<CALL>()
        copy.addAll(listeners)
        for (listener in copy) {
            // A listener removed by an earlier callback in this pass is skipped.
            if (listeners.contains(listener)) {
                listener.call()
            }
        }
    }

}

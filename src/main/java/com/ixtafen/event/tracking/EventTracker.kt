package com.ixtafen.event.tracking

/**
 * Tracker contract for custom events and user properties; parameter values are untyped and go in
 * as Any.
 */
interface EventTracker {

  /**
   * 用户自定义事件
   * [eventName] 事件名称
   * [params] 事件参数
   */
  fun trackEvent(eventName: String, params: Map<String, Any>?)

  /**
   * 设置用户属性
   * [name] 属性名称
   * [value] 属性值
   */
  fun setUserProperty(name: String, value: String)
}

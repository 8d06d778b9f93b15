/*
 * Chains config values so that a value linked to a next level answers every read from that level.
 * It reads its own level only when no link is set. Subclasses implement the read methods for their
 * own level, while the final as methods and getSource choose between levels. detachNext breaks the
 * link and hands back the next level.
 */
package com.ixtafen.remote_config.values

import com.ixtafen.remote_config.EwAnalyticsSDK

abstract class FallbackValue : ConfigValue() {

    private var next: FallbackValue? = null
    var overridden = false
    var valueSource = EwAnalyticsSDK.ValueSource.LOCAL

    /**
     * 获取下一级value, 用于降级处理
     */
    fun detachNext(): FallbackValue? {
        // After detaching, this value answers from its own read methods, and a second call returns
        // null.
        val fallbackValue = next
        next = null
        return fallbackValue
    }

    @Throws(IllegalArgumentException::class)
    override final fun asString(): String {
        // The lookup recurses, so in a chain A -> B -> C, A.asString() returns C's readString().
        return next?.let { it.asString() } ?: readString()
    }

    /**
     * 获取本级String的值
     */
    protected abstract fun readString(): String

    @Throws(IllegalArgumentException::class)
    override final fun asBoolean(): Boolean {
        return next?.let { it.asBoolean() } ?: readBoolean()
    }

    /**
     * 获取本级Boolean的值
     */
    @Throws(IllegalArgumentException::class)
    protected abstract fun readBoolean(): Boolean

    @Throws(IllegalArgumentException::class)
    override final fun asLong(): Long {
        return next?.let { it.asLong() } ?: readLong()
    }

    /**
     * 获取本级Long的值
     */
    @Throws(IllegalArgumentException::class)
    protected abstract fun readLong(): Long

    @Throws(IllegalArgumentException::class)
    override final fun asFloat(): Float {
        return next?.let { it.asFloat() } ?: readFloat()
    }

    /**
     * 获取本级Float的值
     */
    @Throws(IllegalArgumentException::class)
    protected abstract fun readFloat(): Float

    @Throws(IllegalArgumentException::class)
    override final fun asDouble(): Double {
        return next?.let { it.asDouble() } ?: readDouble()
    }

    /**
     * 获取本级Double的值
     */
    @Throws(IllegalArgumentException::class)
    protected abstract fun readDouble(): Double

    @Throws(IllegalArgumentException::class)
    override final fun asInt(): Int {
        return next?.let { it.asInt() } ?: readInt()
    }

    /**
     * 获取本级Int的值
     */
    @Throws(IllegalArgumentException::class)
    protected abstract fun readInt(): Int

    /**
     * 值来源
     */
    override final fun getSource(): EwAnalyticsSDK.ValueSource {
        // The source follows the same rule, so it names the level that actually supplied the
        // value.
        return next?.getSource() ?: readSource()
    }

    /**
     * 获取本级的值来源
     */
    protected abstract fun readSource(): EwAnalyticsSDK.ValueSource

}

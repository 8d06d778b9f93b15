/*
 * Base for tagged debug logging. Each message is formatted once and sent to the library log while
 * its switch is on. It goes to Logcat at info level only when printing, forcing or the system
 * property enables it. Subclasses supply the tag.
 */
package com.ixtafen.remote_config.logging

import android.annotation.SuppressLint
import android.util.Log

import com.ixtafen.lib.log.IxtafenLog

abstract class DebugLog{
    /**
     * Read once per instance at construction, so changing the property later has no effect on this
     * object.
     */
    private val systemPropEnabled = readSystemProperty("debug.ewanalytics.log")

    abstract fun getTag(): String

    /**
     * 打印日志，会根据log开关或System Property 确定是否输出。
     */
    fun log(msg: String, vararg outs: Any?){
        val msg1 = formatMessage(msg, *outs)
        // lib日志无论日志开关是否打开都输出
        if (libLogEnabled) IxtafenLog.logLibInfo(getTag(), msg1)
        // sdk日志根据参数判断是否输出
        if (isEnabled()) Log.i(getTag(), msg1)
    }

    fun isEnabled(): Boolean{
        return printEnabled || forceEnabled || systemPropEnabled
    }

    protected fun setForceEnabled(enabled: Boolean) {
        forceEnabled = enabled
    }

    /**
     * 是否强制开启日志，就算System Property没有设置依然有效果
     */
    private var forceEnabled = false

    /**
     * 是否输出调试日志
     */
    private var printEnabled = false


    @SuppressLint("PrivateApi")
    protected fun readSystemProperty(key:String): Boolean {
        try {
            val prop = Class.forName("android.os.SystemProperties")
            val setUnsetPropMethod = prop.getMethod("get", String::class.java)
            val result: String = setUnsetPropMethod.invoke(null, key).toString()
            // Only "true" in any case or "1" enables logging; any reflection failure is printed
            // and yields false.
            return "true".equals(result, ignoreCase = true) || "1" == result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun formatMessage(msg:String, vararg outs:Any?, separator:String? = null): String {
        val sb = StringBuffer("$msg: ")
        val msg2 = if (null != separator) {
            StringBuffer("$separator $msg: ")
        } else {
            StringBuffer("$msg: ")
        }
        // Arguments follow the message, each after a tab: log("a", 1, null) gives "a: \t1\tnull".
        for (arg in outs) {
            sb.append("\t").append(arg.toString())
        }
        return sb.toString()
    }

    companion object{
        /**
         * LIB日志控制开关
         */
        private val libLogEnabled = true

    }
}

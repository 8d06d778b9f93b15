/*
 * Wraps android.util.Log under one fixed tag and writes only after setDebug(true). Every public
 * level method goes through util. util drops the message when debug is off, and otherwise splits
 * long text into chunks before log chooses the Log call by type. exception turns a stack trace
 * into text with getStackTrace and logs it at error level.
 */
package com.ixtafen.easy.utils

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import java.io.Writer

object LogUtil {

    private var IS_DEBUG = false

    private const val TAG = "SDKEasyLog-1.3.7"

    private const val TYPE_I = 0
    private const val TYPE_E = 1
    private const val TYPE_W = 2
    private const val TYPE_V = 3
    private const val TYPE_D = 4

    @JvmStatic
    fun d(log: String) {
        util(log, TYPE_D)
    }

    @JvmStatic
    fun e(log: String) {
        util(log, TYPE_E)
    }

    @JvmStatic
    fun exception(e: java.lang.Exception) {
        util(getStackTrace(e), TYPE_E)
    }

    @JvmStatic
    fun i(log: String) {
        util(log, TYPE_I)
    }

    private fun log(log: String, type: Int) {
        when (type) {
            TYPE_I -> Log.i(TAG, log)
            TYPE_D -> Log.d(TAG, log)
            TYPE_E -> Log.e(TAG, log)
            TYPE_W -> Log.w(TAG, log)
            TYPE_V -> Log.v(TAG, log)
        }
    }

    // Splits long messages into chunks so logcat does not truncate them.
    private fun util(log: String, type: Int) {
        if (!IS_DEBUG) return
        val l = log.length
        // A 40000-character message is logged as chunks of 16384, 16384 and 7232 characters. A
        // message of exactly 16384 characters goes out whole.
        val tMax = 16384
        if (l > tMax) {
            var start = 0
            var end = 0
            while (start < l) {
                end += tMax
                if (end <= l) {
                    val tmp = log.substring(start, end)
                    log(tmp, type)
                } else {
                    val tmp = log.substring(start, l)
                    log(tmp, type)
                }
                start = end
            }
        } else {
            log(log, type)
        }
    }

    @JvmStatic
    fun v(log: String) {
        util(log, TYPE_V)
    }

    @JvmStatic
    fun w(log: String) {
        util(log, TYPE_W)
    }

    /**
     * Prints the throwable's full trace, causes included, into an in-memory writer and returns it
     * as one string.
     */
    fun getStackTrace(aThrowable: Throwable): String {
        val writer: Writer = StringWriter()
        val printWriter = PrintWriter(writer)
        aThrowable.printStackTrace(printWriter)
        return writer.toString()
    }

    fun setDebug(debug: Boolean) {
        IS_DEBUG = debug
    }
}

/*
 * Blocking HTTP helpers built on HttpURLConnection with a 5-second connect timeout. fetchText
 * downloads a body as UTF-8 text and fetchJson parses it into an object, both returning null on
 * failure. syncServerTime retries a GET with growing delays, takes the server's Date header as the
 * current time via BootTime and records the outcome through PolicyDialogHelper.setAccepted.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import com.ixtafen.policy.f.PolicyDialogHelper
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

internal object PolicyHttpUtil {
    /**
     * Null when the download fails or the body is not a JSON object, for example a JSON array.
     */
    fun fetchJson(urlStr: String): JSONObject? {
        val raw = fetchText(urlStr) ?: return null
        return try {
            JSONObject(raw)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Makes at least one attempt even when times is zero or less, and sleeps only between
     * attempts: with times 3 it waits 10 s then 20 s, blocking up to 30 s.
     */
    fun syncServerTime(urlStr: String, times: Int, context: Context?): Boolean {
        val maxAttempts = times
        var delayMs = 10000L
        var success = false
        var tried = 0
        do {
            tried++
            var conn: HttpURLConnection? = null
            var serverNowMs = 0L
            try {
                val url = URL(urlStr)
                conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 5_000
                conn.doInput = true
                conn.doOutput = false
                conn.requestMethod = "GET"
                val code = conn.responseCode
                if (code == HttpURLConnection.HTTP_OK) {
                    success = true
                    PolicyDialogHelper.setAccepted(true)
                    // Falls back to BootTime.now() when the Date header is missing or cannot be
                    // parsed.
                    serverNowMs = conn.getHeaderFieldDate("Date", BootTime.now())
                    context?.let { BootTime.syncTime(it, serverNowMs) }
                    break
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                conn?.disconnect()
            }
            // 指数退避
            if (tried < maxAttempts) {
                SystemClock.sleep(delayMs)
                delayMs = delayMs shl 1
            }
        } while (tried < maxAttempts)

        // A non-200 status or an exception on every attempt reports false to the dialog helper.
        if (!success) {
            PolicyDialogHelper.setAccepted(false)
        }
        return success
    }

    /**
     * 获取网址内容
     */
    fun fetchText(urlStr: String): String? {
        var conn: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var reader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        var text: String? = null

        try {
            val url = URL(urlStr)
            conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 5_000
            conn.doInput = true
            conn.doOutput = false
            conn.requestMethod = "GET"

            // For 4xx and 5xx statuses getInputStream throws, so the error body is not read and
            // null is returned.
            inputStream = conn.inputStream
            reader = InputStreamReader(inputStream, "UTF-8")
            bufferedReader = BufferedReader(reader)

            val sb = StringBuilder()
            val buf = CharArray(1024)
            var read = bufferedReader.read(buf)
            while (read != -1) {
                sb.appendRange(buf, 0, read)
                read = bufferedReader.read(buf)
            }
            text = sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
                reader?.close()
                bufferedReader?.close()
            } catch (e: IOException) {
            }
            conn?.disconnect()
        }
        return text
    }

    /**
     * False when the connectivity service is unavailable or no active network is reported as
     * available.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val ni = cm.activeNetworkInfo
        return ni != null && ni.isAvailable
    }

    enum class State {
        CONNECT_ERROR,
        SERVER_ERROR,
        OK
    }
}

/*
 * Performs blocking HTTP GET requests and returns the body as text or as a parsed JSONObject. Both
 * functions report failure as null rather than throwing, so callers cannot tell a bad status from
 * a network or parse error.
 */
package com.ixtafen.config.util

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object HttpUtil {
  enum class State {
    CONNECT_ERROR, SERVER_ERROR, OK
  }

  fun fetchText(urlStr: String): String? {
    var inSm: InputStream? = null
    var inSr: InputStreamReader? = null
    var bf: BufferedReader? = null
    var connect: HttpURLConnection? = null
    return try {
      val url = URL(urlStr)
      val conn = (url.openConnection() as HttpURLConnection).also {
        connect = it
      }
      // Only the connect timeout is set here; reading the body has no timeout of its own.
      conn.connectTimeout = 5000
      conn.doInput = true
      conn.doOutput = false
      conn.requestMethod = "GET"
      // Any status other than 200, such as 204 or 404, yields null without reading the body.
      if (conn.responseCode == HttpURLConnection.HTTP_OK) {
        inSm = conn.inputStream
        inSr = InputStreamReader(inSm, "UTF-8")
        bf = BufferedReader(inSr)
        val sb = StringBuilder()
        val chars = CharArray(1024)
        // read returns -1 at end of stream, and only the first len chars of each 1024-char chunk
        // hold data.
        var len: Int = bf.read(chars)
        while (len != -1) {
          sb.append(chars, 0, len)
          len = bf.read(chars)
        }
        sb.toString()
      } else {
        null
      }
    } catch (ex: Exception) {
      ex.printStackTrace()
      null
    } finally {
      // A failed close skips the remaining closes; the connection is still released.
      try {
        inSm?.close()
        inSr?.close()
        bf?.close()
      } catch (ex: IOException) {
      }
      connect?.disconnect()
    }
  }

  /**
   * Also returns null when the text is not a JSON object, for example a top-level array.
   */
  fun fetchJson(urlStr: String): JSONObject? {
    val text = fetchText(urlStr)
    if (text != null) {
      try {
        return JSONObject(text)
      } catch (e: Exception) {
      }
    }
    return null
  }
}

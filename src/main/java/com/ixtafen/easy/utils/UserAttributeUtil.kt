/*
 * Keeps one process-wide list of user attribute strings. Every method is @Synchronized on the
 * object, so adds and reads from different threads do not interleave. getAttStr serialises the
 * user list with Gson into a JSON array such as ["vip","new"].
 */
package com.ixtafen.easy.utils

import androidx.annotation.Keep
import com.google.gson.Gson

@Keep
object UserAttributeUtil {

    private const val ATT_USER = "user"
    private const val ATT_SYSTEM = "system"

    @Keep
    private val userAttMap: MutableMap<String, MutableList<String>> =
        hashMapOf(ATT_USER to ArrayList(), ATT_SYSTEM to ArrayList())

    @Keep
    @JvmStatic
    @Synchronized
    fun containUserAtt(att: String): Boolean {
        return userAttMap[ATT_USER]?.contains(att) ?: false
    }

    @Keep
    @JvmStatic
    @Synchronized
    fun containUserAtt(attArray: Array<String>): Boolean {
        // True if any element of attArray is in the user list. An empty array gives false.
        var contains = false
        userAttMap[ATT_USER]?.apply {
            for (s in attArray) {
                if (contains(s)) contains = true
            }
        }
        return contains
    }

    /**
     * Synchronized like the reads, and the same att is added only once.
     */
    @Keep
    @JvmStatic
    @Synchronized
    fun addUserAtt(att: String) {
        userAttMap[ATT_USER]?.apply {
            if (!contains(att)) this.add(att)
        }
    }

    @JvmStatic
    @Synchronized
    fun getAttStr(): String {
        userAttMap[ATT_USER]?.apply {
            return Gson().toJson(this)
        }

        return ""
    }
}

/*
 * Wraps an untyped value and reads it as a chosen type. The numeric getters cast rather than
 * convert, and null yields zero. A failed cast prints the stack trace and also yields zero.
 * getString uses toString, and formJson parses that text into T with Gson.
 */
package com.ixtafen.easy.info

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class AnyValue(private val value: Any?) {

    fun getDouble(): Double {
        return if (value == null) 0.0 else {
            try {
                // Cast, not conversion: a boxed Int here fails the cast and returns 0.0.
                value as Double
            } catch (e: Exception) {
                e.printStackTrace()
                0.0
            }
        }
    }

    fun getString(): String? {
        return value?.toString()
    }

    fun getInt(): Int {
        return if (value == null) 0 else {
            try {
                value as Int
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
        }
    }

    fun getLong(): Long {
        return if (value == null) 0 else {
            try {
                value as Long
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
        }
    }

    fun getFloat(): Float {
        return if (value == null) 0f else {
            try {
                value as Float
            } catch (e: Exception) {
                e.printStackTrace()
                0f
            }
        }
    }

    /**
     * T is reified so the TypeToken captures the full generic type, such as List<String>, at each
     * call site.
     */
    internal inline fun <reified T: Any> formJson(): T? {
        val string = getString() ?: return null
        return try {
            // A null value returns early, and any Gson parse failure is caught and becomes null.
            Gson().fromJson(string, object : TypeToken<T>(){}.type)
        } catch (e: Exception) {
            null
        }
    }

}

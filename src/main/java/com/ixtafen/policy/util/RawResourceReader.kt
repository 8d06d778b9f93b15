/*
 * Reads a raw resource fully as UTF-8 text, closing the stream via use; any exception, such as an
 * unknown id, is printed and yields null.
 */
package com.ixtafen.policy.util

import android.content.Context
import androidx.annotation.RawRes

internal object RawResourceReader {
    /**
     * 以 UTF-8 读取 raw 资源，读取失败时返回 null
     */
    fun readRawResource(context: Context, @RawRes id: Int): String? {
        return try {
            context.resources.openRawResource(id).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

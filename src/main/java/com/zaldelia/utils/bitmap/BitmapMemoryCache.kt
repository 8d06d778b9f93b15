/*
 * Process-wide LRU bitmap cache: every BitmapMemoryCache instance reads and writes the same
 * companion LruCache, whose limit is one eighth of the heap limit in bytes.
 */
package com.zaldelia.utils.bitmap

import android.graphics.Bitmap
import android.util.LruCache

class BitmapMemoryCache {

    companion object {
        private val maxMemoryBytes = Runtime.getRuntime().maxMemory().toInt()
        // 缓存大小为最大可用内存的 1/8
        private val cache = BitmapLruCache(maxMemoryBytes / 8)
    }

    class BitmapLruCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {

        override fun sizeOf(key: String, value: Bitmap): Int {
            // Counting byteCount makes the limit apply to total bytes rather than to the number of
            // entries.
            return value.byteCount
        }
    }

    fun getBitmap(key: String) = cache[key]

    fun putBitmap(key: String, bitmap: Bitmap) {
        // An existing entry wins, and a new bitmap under the same key is dropped.
        if (getBitmap(key) == null) {
            cache.put(key, bitmap)
        }
    }

}

/*
 * Decodes a bitmap from an asset, a resource id, a content Uri or a file path, optionally
 * downsampled to fit maxWidth and maxHeight, and keeps the results in a shared memory cache. load
 * first checks the cache under the key from resolveCacheKey. On a miss it builds the options,
 * decodes through decodeSource, runs the optional transformer and caches any non-null bitmap. The
 * loader's single LoadRequest is filled through setPath before load is called.
 */
package com.zaldelia.utils.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

import kotlin.math.min

@Suppress("unused")
class BitmapLoader(private val mContext: Context) {

    companion object {

        /**
         * Held in the companion, so all loaders share one cache.
         */
        private val memoryCache = BitmapMemoryCache()

        fun create(context: Context): BitmapLoader {
            // Keeps the application context instead of the caller's, so the loader does not hold
            // an Activity.
            return BitmapLoader(context.applicationContext)
        }

    }

    /**
     * One request per loader, reused by every load call until setPath changes it.
     */
    private var request: LoadRequest = LoadRequest()

    private fun calculateInSampleSize(request: LoadRequest): Int {
        var inSampleSize = 1

        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // inJustDecodeBounds makes the decode fill outWidth and outHeight without allocating
        // pixels.
        readBoundsFromSource(request.path!!, request.fromAsset, options)

        // maxHeight must be non-null whenever maxWidth is, or the !! throws. The sample size stays
        // 1 when the image fits both limits.
        if (options.outWidth > this.request.maxWidth!! || options.outHeight > this.request.maxHeight!!) {
            // Example: a 4000x3000 image with limits of 1000x1000 gives min(round(4.0),
            // round(3.0)) = 3.
            inSampleSize = min(
                Math.round(options.outWidth.toFloat() / this.request.maxWidth!!),
                Math.round(options.outHeight.toFloat() / this.request.maxHeight!!)
            )
        }
        return inSampleSize
    }

    private fun readBoundsFromSource(path: Any, fromAsset: Boolean, options: BitmapFactory.Options) {
        // Checked in order: a String with fromAsset opens an asset, an Int is a resource id, a Uri
        // goes through the content resolver, and anything else is cast to a file path String,
        // which throws for other types.
        when {
            fromAsset && path is String -> readBoundsFromStream(mContext.assets.open(path), options)

            path is Int -> BitmapFactory.decodeResource(mContext.resources, path, options)

            path is Uri -> {
                val inputStream = mContext.contentResolver.openInputStream(path)
                BitmapFactory.decodeStream(
                    inputStream,
                    Rect(),
                    options
                )
                inputStream?.close()
            }

            else -> readBoundsFromStream(FileInputStream(File(path as String)), options)
        }
    }

    private fun readBoundsFromStream(inputStream: InputStream, options: BitmapFactory.Options) {
        BitmapFactory.decodeStream(inputStream, null, options)
        inputStream.close()
    }

    private fun decodeSource(path: Any, fromAsset: Boolean, options: BitmapFactory.Options?): Bitmap? {
        // Uses the same dispatch as readBoundsFromSource, so the bounds pass and the decode pass
        // read the same source.
        return when {
            // 从 /assets/ 目录下加载
            fromAsset && path is String -> {
                decodeStreamAndClose(mContext.assets.open(path), options)
            }
            // 从 /res/ 目录下加载 或者直接用id加载
            path is Int -> {
                BitmapFactory.decodeResource(mContext.resources, path, options)
            }

            path is Uri -> {
                // This stream is closed after decoding.
                mContext.contentResolver.openInputStream(path)?.use { BitmapFactory.decodeStream(it, Rect(), options) }
            }
            // 从本地文件系统加载
            else -> {
                decodeStreamAndClose(FileInputStream(File(path as String)), options)
            }
        }
    }

    private fun decodeStreamAndClose(inputStream: InputStream, options: BitmapFactory.Options?): Bitmap? {
        val result = BitmapFactory.decodeStream(inputStream, null, options)
        inputStream.close()
        // Null when the data is no image; load hands that null to the transformer, if any.
        return result
    }

    private fun resolveCacheKey(): String {
        // The resolver's key is used unless it is null or empty, in which case path.toString()
        // becomes the key.
        val key = request.keyResolver?.invoke(request.path!!)
        return if (TextUtils.isEmpty(key)) request.path.toString() else key!!
    }

    private fun buildDecodeOptions(request: LoadRequest): BitmapFactory.Options? {
        // A caller-supplied options object is reused, so its inSampleSize is overwritten whenever
        // maxWidth is set.
        var options = request.options
        if (this.request.maxWidth != null) {
            if (options == null) {
                options = BitmapFactory.Options()
            }
            options.inSampleSize = calculateInSampleSize(request)
        }

        return options
    }

    fun load(): Bitmap? {
        // A cache hit returns at once, so the transformer is not run on it again.
        var result: Bitmap? = memoryCache.getBitmap(resolveCacheKey())
        if (result != null) return result

        result = decodeSource(request.path!!, request.fromAsset, buildDecodeOptions(request))

        // The transformer gets the decoded bitmap or null, and its return value replaces it.
        request.transformer?.let { result = it(request.path!!, result) }

        // Null results are not cached, so a later load tries the decode again.
        if (result == null) {
            return null
        } else
            memoryCache.putBitmap(resolveCacheKey(), result!!)
        return result
    }

    fun setPath(path: Any): BitmapLoader {
        // Returns the loader so calls can be chained before load.
        request.path = path
        return this
    }


}

/*
 * Bitmap helpers that skip null or already recycled bitmaps, so recycleAll accepts any mix of
 * them.
 */
package com.zaldelia.utils

import android.graphics.Bitmap

object BitmapUtils {
    // 判断当前bitmap可用（非空且未回收）
    fun isUsable(bitmap: Bitmap?): Boolean = bitmap != null && !bitmap.isRecycled

    // 安全且批量回收bitmap
    fun recycleAll(vararg bitmaps: Bitmap?) {
        bitmaps.forEach { bitmap ->
            if (isUsable(bitmap)) {
                // The !! cannot throw because isUsable has just ruled out null.
                bitmap!!.recycle()
            }
        }
    }
}

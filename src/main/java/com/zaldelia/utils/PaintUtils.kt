/*
 * Turns a wanted vertical text center into the baseline y that text drawing expects, using the
 * paint's font metrics.
 */
package com.zaldelia.utils

import android.graphics.Paint

object PaintUtils {
    // 将文字垂直中心的y坐标转换为绘制基线的y坐标
    fun getCenteredBaseline(paint: Paint, y: Float): Float {
        // 获取字体度量（包括基线、上部和下部）
        val fontMetrics = paint.fontMetrics

        // 文字高度（从 ascent 到 bottom）的一半
        val textHalfHeight =
            (fontMetrics.bottom - fontMetrics.ascent) / 2
        // 中心减去半高得到顶部，再减去 ascent（负值）得到基线
        return y - textHalfHeight - fontMetrics.ascent
    }
}

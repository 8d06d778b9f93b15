/*
 * Renders a title that fades and scales between a default and a selected look, driven by progress.
 * The text is drawn twice into an offscreen ARGB bitmap the size of the view: the default colour
 * at an alpha scaled by 1 − progress, then the selected colour at an alpha scaled by progress.
 * onDraw blits that bitmap through a matrix that scales it from minTextSize / maxTextSize at
 * progress 0 up to full size at 1. ensureBitmap, called from onLayout, allocates the bitmap when
 * needed and calls refresh, and setTitle and setProgress also redraw through refresh.
 */
package com.zaldelia.lib.ui.view.paper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.view.View
import androidx.core.view.ViewCompat
import com.zaldelia.utils.BitmapUtils2
import com.zaldelia.utils.ScreenUtils

@Suppress("MemberVisibilityCanBePrivate", "SameParameterValue")
class TextVariableView @JvmOverloads constructor(context: Context) : View(context) {

    companion object {
        private val defaultSpacing = ScreenUtils.dp2px(6f)
    }

    /**
     * Offscreen buffer matching the view size. bitmapCanvas draws into it.
     */
    private var bitmap: Bitmap? = null
    private var bitmapCanvas: Canvas? = null
    /**
     * Adds anti-aliasing and bitmap filtering when the scaled bitmap is drawn in onDraw.
     */
    private var drawFilter: PaintFlagsDrawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var title = ""
    private var maxTextSize = ScreenUtils.dp2px(20f).toFloat()
    private var minTextSize = ScreenUtils.dp2px(12f).toFloat()
    private var textSelectColor = Color.BLACK
    private var textDefaultColor = Color.parseColor("#808080")
    /**
     * 0 shows only the default look, 1 shows only the selected look.
     */
    private var progress = 0f

    // 变化矩阵
    private val scaleMatrix = Matrix()

    // 颜色透明度
    private var defaultAlpha = 255     // 默认字体的颜色透明度
    private var selectAlpha = 255 // 选中字体的颜色透明度

    /**
     * Skipped while the view has no size. The bitmap is recycled and recreated when it is unusable
     * or its size differs from the view's, then refilled through refresh.
     */
    private fun ensureBitmap() {
        if (width <= 0 || height <= 0) {
            return
        }

        if (!BitmapUtils2.isUsable(bitmap) || (bitmap != null && width != bitmap!!.width) || (bitmap != null && height != bitmap!!.height)) {
            BitmapUtils2.recycleAll(bitmap)

            bitmap = Bitmap.createBitmap(
                width, // 这个必须给上不然图片就固定尺寸了
                height,
                Bitmap.Config.ARGB_8888
            )

            bitmapCanvas = Canvas(bitmap!!)
            refresh()
        }
    }

    init {
        initPaint()
    }

    private fun initPaint() {
        textPaint.strokeCap = Paint.Cap.ROUND
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = maxTextSize
        textPaint.isFakeBoldText = true
    }

    /**
     * CLEAR wipes the previous frame. Both layers share one centred baseline at 3/4 height. For
     * example, with progress 0.5 and both alphas 255, each layer is drawn at alpha 127, since
     * toInt truncates 127.5.
     */
    private fun drawTextLayers() {
        // 先清空画布
        bitmapCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // 在bitmap上绘制字体
        textPaint.color = textDefaultColor
        textPaint.alpha = (defaultAlpha * (1 - progress)).toInt()
        bitmapCanvas?.drawText(
            title,
            bitmap!!.width / 2f, // 居中处理
            bitmap!!.height * 3 / 4f,
            textPaint
        )
        textPaint.color = textSelectColor
        textPaint.alpha = (selectAlpha * progress).toInt()
        bitmapCanvas?.drawText(
            title,
            bitmap!!.width / 2f, // 居中处理
            bitmap!!.height * 3 / 4f,
            textPaint
        )
    }


    private fun refresh() {
        drawTextLayers()

        updateScaleMatrix()

        // 刷新画布
        invalidateOnAnimation()
    }

    private fun updateScaleMatrix() {
        // For example, 12 dp over 20 dp gives a ratio of 0.6, so progress 0.5 scales by 0.6 +
        // 0.4·0.5 = 0.8. The pivot is the horizontal centre on the text baseline, so the text
        // shrinks toward where it is drawn.
        val scale = minTextSize / maxTextSize + (1 - minTextSize / maxTextSize) * progress
        scaleMatrix.reset()
        scaleMatrix.postScale(
            scale,
            scale,
            width / 2f, // 居中处理
            height * 3 / 4f
        )
    }

    private fun invalidateOnAnimation() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Nothing is drawn until onLayout has produced a usable bitmap.
        if (!BitmapUtils2.isUsable(bitmap)) {
            return
        }
        // 设置抗锯齿
        canvas?.drawFilter = drawFilter
        // 绘制位图
        bitmap?.let {
            canvas?.drawBitmap(it, scaleMatrix, null)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        ensureBitmap()
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String) {
        this.title = title
        // Before the bitmap exists, the new title is drawn later, when ensureBitmap calls refresh.
        if (BitmapUtils2.isUsable(bitmap)) {
            refresh()
        }
    }

    /**
     * 设置最大字体范围
     */
    fun setMaxStateTextSize(size: Float) {
        // Text is always rasterised at this size, and smaller sizes come only from the scale
        // matrix. The change appears on the next refresh.
        maxTextSize = size
        textPaint.textSize = size
    }


    /**
     * 设置最小字体范围
     */
    fun setMinStateTextSize(size: Float) {
        // Used from the next refresh, through the scale ratio.
        minTextSize = size
    }


    /**
     * 设置动画进度
     */
    fun setProgress(progress: Float) {
        // Before the first layout, bitmapCanvas is null. The safe calls then skip the text drawing
        // without evaluating their arguments, and only the matrix update and redraw run.
        this.progress = progress
        refresh()
    }

    /**
     * 设置默认状态颜色
     */
    fun setTextDefaultColor(color: Int) {
        textDefaultColor = color
        // The colour's own alpha becomes the layer's peak opacity at progress 0, so a translucent
        // colour never draws fully opaque.
        defaultAlpha = Color.alpha(color)
    }

    /**
     * 设置选中状态颜色
     */
    fun setTextSelectColor(color: Int) {
        textSelectColor = color
        selectAlpha = Color.alpha(color)
    }

}

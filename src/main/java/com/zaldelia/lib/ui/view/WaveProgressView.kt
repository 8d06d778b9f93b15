/*
 * Draws a circular progress gauge: a white disc whose lower part fills with two translucent,
 * offset waves that rise with progress, plus a centered percentage label. onLayout works out the
 * bounds, waveSize and circle path, and onDraw needs these before it draws anything. setProgress
 * animates progress over one second and redraws on every frame. One shared Paint draws the disc,
 * the waves and the text, so each step sets its own color and blend mode.
 */
package com.zaldelia.lib.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.annotation.Size

import com.zaldelia.utils.ColorUtils
import com.zaldelia.utils.ScreenUtils

import kotlin.math.min

class WaveProgressView : View {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.isFakeBoldText = true
        textPaint.textSize = ScreenUtils.dp2px(11f)
    }

    private fun drawPercentText(canvas: Canvas, textPaint: Paint) {
        // This truncates rather than rounds: progress 0.456 gives 45.6, shown as "45%".
        val text = (progress * 100).toInt().toString() + "%"
        val textHeight = textPaint.fontMetrics.bottom - textPaint.fontMetrics.top
        // Baseline that centers the text vertically: half the view height plus half the text
        // height, less the font's bottom.
        val textBaseY = (height + textHeight) / 2 - textPaint.fontMetrics.bottom

        textPaint.color = Color.BLACK
        canvas.drawText(text, width / 2f, textBaseY, textPaint)
    }

    private fun getPath(): Path {
        val path = Path()
        path.reset()

        // Each quadTo pair spans four itemRadius, one waveSize-wide wave, and the path draws two
        // such waves.
        val itemRadius = waveSize / 4
        val offsetY = waveSize / 12
        // Starting one waveSize left of the centered square lets the two waves end exactly at its
        // right edge when waveOffsetX is 0.
        var startX = (width - waveSize) / 2f - waveSize + waveOffsetX
        // The wave rises as progress grows. With height 100 and waveSize 60, offsetY is 5 and
        // startY is 76 at progress 0, 48.5 at 0.5 and 21 at 1.
        var startY = (height + waveSize) / 2f - waveSize / 15 - (waveSize - offsetY) * progress

        path.moveTo(startX, startY)
        path.quadTo(startX + itemRadius, startY + offsetY, startX + itemRadius * 2, startY)
        path.quadTo(startX + itemRadius * 3, startY - offsetY, startX + itemRadius * 4, startY)
        path.quadTo(startX + itemRadius * 5, startY + offsetY, startX + itemRadius * 6, startY)
        path.quadTo(startX + itemRadius * 7, startY - offsetY, startX + itemRadius * 8, startY)
        // Dropping to the view's bottom and back closes a shape that fills everything under the
        // wave line.
        path.lineTo((width + waveSize) / 2f, height.toFloat())
        path.lineTo((width - waveSize) / 2f, height.toFloat())
        path.close()
        return path
    }

    private fun getPathTwo(): Path {
        val path = Path()
        path.reset()

        val itemRadius = waveSize / 4
        val offsetY = waveSize / 14
        // A smaller amplitude (waveSize / 14) and a shift of waveSize / 5 to the left put this
        // second wave out of step with the first.
        var startX = (width - waveSize) / 2f - waveSize + waveOffsetX - waveSize / 5f
        var startY = (height + waveSize) / 2f - waveSize / 15 - (waveSize - offsetY) * progress

        path.moveTo(startX, startY)
        path.quadTo(startX + itemRadius, startY + offsetY, startX + itemRadius * 2, startY)
        path.quadTo(startX + itemRadius * 3, startY - offsetY, startX + itemRadius * 4, startY)
        path.quadTo(startX + itemRadius * 5, startY + offsetY, startX + itemRadius * 6, startY)
        path.quadTo(startX + itemRadius * 7, startY - offsetY, startX + itemRadius * 8, startY)
        path.lineTo((width + waveSize) / 2f, height.toFloat())
        path.lineTo((width - waveSize) / 2f, height.toFloat())
        path.close()
        return path
    }


    private fun drawWave(canvas: Canvas, textPaint: Paint) {
        textPaint.color = (0xFFFFFFFF).toInt()
        val count = canvas.saveLayer(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            null
        )
        canvas.drawPath(clipPath, textPaint)
        // SRC_ATOP keeps wave pixels only where the disc is already opaque, which clips both waves
        // to the circle.
        textPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        textPaint.color = ColorUtils.withAlpha(waveColor, 200)
        canvas.drawPath(getPath(), textPaint)
        textPaint.color = ColorUtils.withAlpha(waveColor, 120)
        canvas.drawPath(getPathTwo(), textPaint)
        canvas.restoreToCount(count)
        // This reset is needed because the same Paint draws the percentage text next.
        textPaint.xfermode = null
    }

    private fun fitClipPathToBounds() {
        // Skipping an empty path or empty bounds avoids dividing by a zero path width or height
        // below.
        if (clipPath.isEmpty || bounds.isEmpty) return
        val pathSrc = RectF()
        clipPath.computeBounds(pathSrc, false)
        val matrix = Matrix()
        val dx = -pathSrc.centerX() + bounds.centerX()
        val dy = -pathSrc.centerY() + bounds.centerY()
        matrix.setTranslate(dx, dy)
        // Takes the tighter ratio so the circle fits both sides: bounds of 200×100 give a circle
        // 200 across, scale 0.5, so it ends up 100 wide.
        val scale = min(bounds.width() / pathSrc.width(), bounds.height() / pathSrc.height())
        matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY())
        clipPath.transform(matrix)
    }

    override fun onDraw(canvas: Canvas) {
        if (bounds.isEmpty) return
        canvas.translate(0f, OFFSET)
        drawWave(canvas, textPaint)
        drawPercentText(canvas, textPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (width <= 0) return
        bounds.set(
            (PADDING + BASE_SIZE).toFloat(),
            (PADDING + BASE_SIZE).toFloat(),
            (width - PADDING - BASE_SIZE).toFloat(),
            (height - PADDING - BASE_SIZE).toFloat()
        )
        // The wave paths use the shorter side, so bounds of 72×52 give a waveSize of 52.
        waveSize = bounds.width().coerceAtMost(bounds.height())
        radius = waveSize / 2f
        clipPath.reset()
        // The radius comes from the width, which can overflow short bounds; fitClipPathToBounds
        // scales the circle back down.
        clipPath.addCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2f, Path.Direction.CW)
        fitClipPathToBounds()
    }

    private var progress = 0f
    private var waveOffsetX = 0f
    private var animator: ValueAnimator? = null
    //波浪大小
    private var waveSize = 0f
    /**
     * 圆形半径
     */
    @Size(1)
    //圆形半径
    private var radius = 0f
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val bounds = RectF()

    private val clipPath = Path()

    private var waveColor: Int = Color.WHITE

    fun setWaveColor(color: Int) {
        waveColor = color
    }

    fun setProgress(@Size(1) progress: Float) {
        // Cancelling leaves progress at its last animated value, which becomes the new start.
        if (animator != null) {
            if (animator!!.isRunning) {
                animator!!.cancel()
            }
        }
        val startProgress = this.progress
        // The animated value is an offset added to startProgress, so moving from 0.2 to 0.8 adds
        // 0.6 over one second; nothing clamps the target to 0..1.
        animator = ValueAnimator.ofFloat(progress - startProgress)
        animator!!.duration = 1000
        animator!!.interpolator = LinearInterpolator()
        animator!!.addUpdateListener { animation: ValueAnimator ->
            this.progress = startProgress + animation.animatedValue as Float
            postInvalidateOnAnimation()
        }
        animator!!.start()
    }

    companion object {
        // 默认半径
        private val BASE_SIZE = ScreenUtils.dp2px(if (ScreenUtils.isLargeScreen()) 18f else 12f)

        // 间距
        private val PADDING = ScreenUtils.dp2px(0f)

        // 用于补齐顶部的 空间
        private val OFFSET = ScreenUtils.dp2px(2f)
    }

}

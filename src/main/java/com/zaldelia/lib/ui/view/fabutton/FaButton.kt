/*
 * Draws a pressable raised button: a fixed rounded body at the bottom serves as the shadow, and a
 * face of the same shape slides down by pressSpace as pressProgress goes from 0 to 1, carrying
 * centered text, an icon, or both. Touch events reach handlePress, which starts the press animator
 * and a ripple that grows from the touch point. Every animator writes a progress field and posts
 * an invalidate, and onDraw reads those fields to paint each frame. The ripple and an optional
 * sweeping flash are each drawn into a new bitmap, masked to the face outline with SRC_IN, and
 * painted over the face. Flash progress arrives through onProgress; attaching, detaching and
 * setPlayFlash add the view to or remove it from FaButtonController's listeners, and
 * measureContent sizes wrap_content sides from the text bounds, drawable and padding.
 */
package com.zaldelia.lib.ui.view.fabutton

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zaldelia.lib.ui.R
import com.zaldelia.lib.ui.imp.AnimatorEndListener
import com.zaldelia.utils.PaintUtils
import com.zaldelia.utils.bitmap.BitmapLoader
import kotlin.math.max
import kotlin.math.min

@Suppress("unused")
class FaButton : View, FaButtonListener {
    // 闪光颜色
    private var flashColor = 0

    // 是否播放闪光
    private var playFlash = false

    // 文本和图片间距
    private var drawablePadding = 0.0f

    // 按钮的圆角半径
    private var cornerRadius = 0f

    // 按下效果进度
    private var pressProgress = 0f

    // 按下状态
    private var pressed = false

    // 按钮文本是否加粗
    private var textBold = false

    // 闪光效果进度
    private var flashProgress = 0f

    // 波纹效果透明度
    private var rippleAlpha = 0f

    // 波纹效果进度
    private var rippleScale = 0f

    // 按下偏移量监听器
    private var radiusListener: FaButtonProgressListener? = null

    // 图片资源id
    private var drawableResId = 0

    // 波纹颜色
    private var pressColor = 0

    // 按下的X坐标
    private var touchX = 0f

    // 当前窗口是否有焦点
    private var windowFocused = false

    // 按下动画
    private var pressAnimator: ValueAnimator? = null

    // 按下的Y坐标
    private var touchY = 0f

    // 波纹效果动画
    private var rippleAnimator: ValueAnimator? = null

    // 波纹渐隐动画
    private var fadeAnimator: ValueAnimator? = null

    // 波纹和实际图形交集效果
    private val srcInXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    // 按钮画笔
    private val buttonPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // 波纹画笔
    private val ripplePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // 文本画笔
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    // 按钮主要颜色
    private var buttonColor = Color.WHITE

    // 按钮底部阴影部分颜色
    private var shadowColor = Color.GRAY

    // 按下后间距
    private var pressSpace = 6.0f

    // 按下动画时间
    private var pressDuration = 150L

    // 是否自动设置圆形按钮
    private var autoRadius = true

    // 按钮是否能点击
    private var canClick = true
    /**
     * Never null after readAttributes or setText, which measureContent and drawContent rely on
     * through text!!.
     */
    private var text: String? = ""
    private var textColor = Color.BLACK
    private var textSize = 10f
    /**
     * Only "0" is handled by drawLabel; any other value draws neither text nor icon.
     */
    private var gravity: String? = "0"
    /**
     * Scratch rect shared by measureContent and drawContent; its contents are only meaningful
     * right after a getTextBounds call.
     */
    private val textBounds = Rect()
    /**
     * Raw layout value from the attributes: a pixel size, MATCH_PARENT (-1) or WRAP_CONTENT (-2).
     * measureContent keeps branching on it after it rewrites layoutParams with pixel sizes, so a
     * wrapped side wraps again whenever the text, size or drawable changes.
     */
    private var layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT
    private var layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * With null attrs readAttributes skips everything and the field defaults stay, for example a
     * press duration of 150 ms instead of the attribute default of 100 ms.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Attributes are read before initPaints because initPaints copies buttonColor and textBold
        // into the paints.
        readAttributes(attrs)
        // Setting any click listener makes the view clickable, so super.onTouchEvent accepts
        // ACTION_DOWN and the view keeps receiving the UP or CANCEL that ends the press.
        setOnClickListener(NoOpClickListener)
        initPaints()
        // Adds this button to the companion registry keyed by the context's hashCode.
        attachToContext(context, this)
    }

    private fun handleAttachChange(attached: Boolean) {
        // Registration needs an API level above 21, playFlash on and a non-zero flashColor; if any
        // is missing the view never receives flash progress.
        if (attached) {
            if (isApiAbove21) {
                if (playFlash && flashColor != 0) {
                    FaButtonController.addListener(this)
                }
            }
        } else if (isApiAbove21) {
            // Clearing the progress on detach keeps a half-swept flash from being drawn after the
            // view is attached again.
            flashProgress = 0f
            FaButtonController.removeListener(this)
        }
    }

    /**
     * Layers are painted back to front: body, sliding face, ripple, label, flash. The flash is
     * skipped while rippleScale is above 0, and rippleScale only returns to 0 when the fade
     * animator ends.
     */
    private fun drawButton(canvas: Canvas) {
        // 画阴影
        drawButtonBody(canvas, buttonPaint, shadowColor)

        // 画主要内容
        drawShadowRect(canvas, buttonPaint, buttonColor)

        // 按下波纹效果
        val reppleNeedShow = rippleScale > 0
        if (reppleNeedShow) {
            val bitmap = getRippleBitmap()
            if (bitmap != null) {
                // The fade alpha scales the whole ripple bitmap; for example rippleAlpha 0.5 gives
                // alpha 127. It is set back to 255 so the next frame starts opaque.
                ripplePaint.alpha = (rippleAlpha * 255).toInt()
                canvas.drawBitmap(bitmap, 0f, 0f, ripplePaint)
                ripplePaint.alpha = 255
            }
        }

        // 画内容
        drawLabel(canvas, textPaint)

        // 画闪光
        if (!reppleNeedShow && flashProgress > 0 && flashProgress < 1) {
            // Drawn only strictly between 0 and 1, so a progress of 0 (reset or never updated) or
            // exactly 1 shows nothing.
            val bitmap = getFlashBitmap()
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0f, 0f, null)
            }
        }
    }

    /**
     * 开始波纹效果
     * @param from 起始进度
     * @param duration 波纹时长
     */
    private fun startRippleAnimation(from: Float, duration: Long, callback: (() -> Unit)?) {
        // Without a press color the ripple never starts, rippleScale stays 0 and fadeOutRipple's
        // guard skips as well.
        if (pressColor == 0) {
            return
        }
        // Listeners are removed before cancel because ValueAnimator.cancel still reports
        // onAnimationEnd: an old fade would set rippleScale to 0, and an old ripple would run its
        // callback and fade out the new ripple.
        fadeAnimator?.removeAllListeners()
        fadeAnimator?.removeAllUpdateListeners()
        fadeAnimator?.cancel()
        // A restarted ripple is fully opaque again even if the previous fade was halfway done.
        rippleAlpha = 1f
        rippleAnimator?.removeAllListeners()
        rippleAnimator?.removeAllUpdateListeners()
        rippleAnimator?.cancel()
        // Starting at 'from' lets a release finish an unfinished ripple from its current scale
        // rather than from 0.
        rippleAnimator = ValueAnimator.ofFloat(from, 1f).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                rippleScale = it.animatedValue as Float
                invalidateView()
            }
            addListener(object : AnimatorEndListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Also fires when the animator is cancelled, since cancel reports an end too;
                    // only the listener removal above stops a replaced ripple from calling it.
                    callback?.invoke()
                }
            })
            start()
        }
    }

    /**
     * Draws the face: a rounded rect of height height - pressSpace whose top moves from 0 to
     * pressSpace with pressProgress. For example, with height 100 and pressSpace 6, progress 0
     * spans 0..94 and progress 1 spans 6..100, exactly covering the body.
     */
    private fun drawShadowRect(canvas: Canvas, paint: Paint, color: Int) {
        // With autoRadius the corner radius is half the smaller side minus pressSpace, which gives
        // a pill or circle; for example, 200x100 with pressSpace 6 gives (100 - 6) / 2 = 47.
        // Otherwise the radius attribute is used.
        val radius = radius
        paint.color = color
        canvas.drawRoundRect(
            RectF(
                0f,
                pressProgress * pressSpace,
                width.toFloat(),
                height - pressSpace + pressProgress * pressSpace
            ), radius, radius, paint
        )
    }

    /**
     * 获取波纹效果位图，即按钮形状范围内的圆形效果
     * @return
     */
    private fun getRippleBitmap(): Bitmap? {
        // A zero width or height, as before the first layout, would make Bitmap.createBitmap
        // throw, so no ripple is drawn.
        if (width <= 0 || height <= 0) {
            return null
        }
        // The copy keeps buttonPaint's anti-aliasing while its color changes, without altering the
        // shared paint.
        val paint = Paint(buttonPaint)

        // 形状层
        val shape = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Only this layer's alpha matters: SRC_IN keeps ripple pixels where the face shape is
        // opaque, so the red fill is never visible.
        drawShadowRect(Canvas(shape), paint, Color.RED)

        // 圆形层
        val circle = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val circleCanvas = Canvas(circle)
        paint.color = pressColor
        // The full radius is the largest distance from the touch point to the left, top, right or
        // face-bottom edge. For example, width 200, height 100, pressSpace 6 and a touch at (50,
        // 30) give max(50, 30, 150, 64) = 150, which is then scaled by rippleScale.
        val radius = max(
            max(touchX, touchY), max(
                width - touchX, height - pressSpace - touchY
            )
        )
        circleCanvas.drawCircle(touchX, touchY, radius * rippleScale, paint)
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val p = Paint(buttonPaint)

        // 按照形状裁剪波纹效果位图，最终结果图形为基础图形样式上加上圆形波纹效果
        canvas.save()
        // The shape goes down first as destination and the circle follows with SRC_IN, so the
        // result is the circle clipped to the face outline at the current press offset.
        canvas.drawBitmap(shape, 0f, 0f, p)
        p.xfermode = srcInXfermode
        canvas.drawBitmap(circle, 0f, 0f, p)
        canvas.restore()
        p.xfermode = null
        // The intermediate layers are recycled once composed; each call allocates a new result
        // bitmap.
        shape.recycle()
        circle.recycle()
        return result
    }

    /**
     * 获取圆角
     * @return
     */
    private val radius: Float
        get() = if (autoRadius) (min(
            width.toFloat(),
            height.toFloat()
        ) - pressSpace) / 2f else cornerRadius

    /**
     * 绘制按钮的body
     * @param canvas
     * @param paint
     * @param color
     */
    private fun drawButtonBody(canvas: Canvas, paint: Paint, color: Int) {
        // The body stays fixed from pressSpace down to the bottom edge, so only the strip below
        // the sliding face shows. It uses the same corner radius so both outlines match.
        paint.color = color
        val radius = radius
        canvas.drawRoundRect(
            RectF(
                0f,
                pressSpace,
                width.toFloat(),
                height.toFloat()
            ), radius, radius, paint
        )
    }

    /**
     * 初始化画笔
     */
    private fun initPaints() {
        buttonPaint.strokeCap = Paint.Cap.ROUND
        buttonPaint.color = buttonColor
        buttonPaint.style = Paint.Style.FILL

        textPaint.strokeCap = Paint.Cap.ROUND
        textPaint.isFakeBoldText = textBold
        // Center alignment makes drawText treat x as the middle of the text, which the x values in
        // drawContent rely on.
        textPaint.textAlign = Paint.Align.CENTER
    }

    /**
     * Returns [width, height] in pixels; -1 (MATCH_PARENT) passes through for a side that is not
     * wrapped. When called outside onMeasure it also writes the result into layoutParams.
     */
    private fun measureContent(isOnMeasure: Boolean): IntArray {
        // The same size and boldness as drawLabel, so measured text bounds match the drawn text.
        textPaint.textSize = textSize
        textPaint.isFakeBoldText = textBold
        var finalWidth = 0f
        var finalHeight = 0f
        // Explicit pixel sizes are used as they are. A MATCH_PARENT value passes through
        // unchanged as -1, also beside an explicit size.
        if (layoutWidth > 0 && layoutHeight > 0) {
            finalWidth = layoutWidth.toFloat()
            finalHeight = layoutHeight.toFloat()
        } else if (layoutWidth != ViewGroup.LayoutParams.WRAP_CONTENT && layoutHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
            finalWidth = layoutWidth.toFloat()
            finalHeight = layoutHeight.toFloat()
        } else if (layoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT && layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            textPaint.getTextBounds(text, 0, text!!.length, textBounds)
            // Both sides wrap: width sums icon, drawablePadding, text width and horizontal
            // padding; height is the taller of text and icon plus vertical padding.
            if (drawableResId != 0 && !TextUtils.isEmpty(text)) {
                // 图文都是自适应大小
                var drawableWidth = 0.0f
                var drawableHeight = 0.0f
                val drawable = ContextCompat.getDrawable(
                    context,
                    drawableResId
                )
                if (drawable != null) {
                    drawableWidth += drawable.minimumWidth + drawablePadding
                    drawableHeight += drawable.minimumHeight
                }

                // 取高和文字高度取高的
                drawableHeight = max(textBounds.height().toFloat(), drawableHeight)

                // For example, a 24x24 icon, drawablePadding 8, text bounds 80x20 and padding 10
                // on every side give width 24 + 8 + 80 + 20 = 132 and height max(20, 24) + 20 =
                // 44.
                finalWidth += drawableWidth + textBounds.width() + paddingLeft + paddingRight
                finalHeight += drawableHeight.toInt() + paddingTop + paddingBottom
            } else if (drawableResId == 0) {
                // 当前只有文字自适应长宽
                if (!TextUtils.isEmpty(text)) {
                    // With no drawable and empty text, both sides stay 0.
                    finalWidth += textBounds.width() + paddingLeft + paddingRight
                    finalHeight += textBounds.height() + paddingTop + paddingBottom
                }
            } else {
                // 当前只有图片自适应长宽
                val drawable = ContextCompat.getDrawable(
                    context,
                    drawableResId
                )
                // If the drawable fails to load, both sides stay 0.
                if (drawable != null) {
                    finalWidth += drawable.minimumWidth + paddingLeft + paddingRight
                    finalHeight += drawable.minimumHeight + paddingTop + paddingBottom
                }
            }
        } else if (layoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Only the width wraps, using the same icon, padding and text sum as above; the height
            // keeps its pixel size or -1 for MATCH_PARENT.
            finalHeight = layoutHeight.toFloat()
            textPaint.getTextBounds(text, 0, text!!.length, textBounds)
            if (drawableResId != 0 && !TextUtils.isEmpty(text)) {
                var drawableWidth = 0.0f
                val drawable = ContextCompat.getDrawable(
                    context,
                    drawableResId
                )
                if (drawable != null) {
                    drawableWidth += drawable.minimumWidth + drawablePadding
                }
                finalWidth += (drawableWidth + textBounds.width() + paddingLeft + paddingRight).toFloat()
            } else if (drawableResId != 0) {
                // 长度自适应 使用图片宽度包裹内容
                val drawable = ContextCompat.getDrawable(
                    context,
                    drawableResId
                )
                if (drawable != null) {
                    finalWidth += drawable.minimumWidth + paddingLeft + paddingRight
                }
            } else if (!TextUtils.isEmpty(text)) {
                // 长度自适应 使用文字宽度包裹内容
                finalWidth += textBounds.width() + paddingLeft + paddingRight
            }
        } else if (layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Only the height wraps: the taller of text and icon plus vertical padding.
            finalWidth = layoutWidth.toFloat()
            textPaint.getTextBounds(text, 0, text!!.length, textBounds)
            if (drawableResId != 0 && !TextUtils.isEmpty(text)) {
                var drawableHeight = 0.0f
                val drawable = ContextCompat.getDrawable(
                    context,
                    drawableResId
                )
                if (drawable != null) {
                    drawableHeight += drawable.minimumHeight.toFloat()
                }
                drawableHeight = max(
                    textBounds.height().toFloat(), drawableHeight
                )
                finalHeight += drawableHeight.toInt() + paddingTop + paddingBottom
            } else if (drawableResId != 0) {
                val drawable = ContextCompat.getDrawable(
                    context,
                    drawableResId
                )
                if (drawable != null) {
                    finalHeight += drawable.minimumHeight + paddingTop + paddingBottom
                }
            } else if (!TextUtils.isEmpty(text)) {
                finalHeight += textBounds.height() + paddingTop + paddingBottom
            }
        }
        // Setting layoutParams requests a new layout, so this is skipped when the sizes already
        // match. A -1 is written back unchanged, so MATCH_PARENT survives, while a wrapped side
        // becomes a fixed pixel size in layoutParams.
        if (!isOnMeasure) {
            // Before the view has parent params, a plain LayoutParams built from the attribute
            // values is used.
            val params = layoutParams ?: ViewGroup.LayoutParams(layoutWidth, layoutHeight)
            if (params.width != finalWidth.toInt() || params.height != finalHeight.toInt()) {
                params.width = finalWidth.toInt()
                params.height = finalHeight.toInt()
                layoutParams = params
            }
        }
        return intArrayOf(finalWidth.toInt(), finalHeight.toInt())
    }

    /**
     * 重绘制view
     */
    private fun invalidateView() {
        // Schedules the redraw for the next display frame, so animator update callbacks can call
        // it on every tick.
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * 读取属性
     * @param attrs
     */
    private fun readAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.FaButton)
            // getLayoutDimension yields pixels or the MATCH_PARENT and WRAP_CONTENT constants,
            // which measureContent branches on.
            layoutWidth = a.getLayoutDimension(
                R.styleable.FaButton_android_layout_width,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutHeight = a.getLayoutDimension(
                R.styleable.FaButton_android_layout_height,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            pressDuration = a.getInteger(R.styleable.FaButton_press_duration, 100).toLong()
            pressSpace = a.getDimension(R.styleable.FaButton_press_space, 6.0f)
            pressColor = a.getColor(R.styleable.FaButton_press_color, 0)
            buttonColor = a.getColor(R.styleable.FaButton_button_color, Color.WHITE)
            shadowColor = a.getColor(R.styleable.FaButton_button_shadow_color, Color.GRAY)
            cornerRadius = a.getDimension(R.styleable.FaButton_radius, 0.0f)
            autoRadius = a.getBoolean(R.styleable.FaButton_auto_radius, true)
            flashColor = a.getColor(R.styleable.FaButton_flash_color, 0)
            playFlash = a.getBoolean(R.styleable.FaButton_play_flash, false)
            canClick = a.getBoolean(R.styleable.FaButton_can_click, true)
            // Missing text and gravity are replaced with defaults so later code can treat both as
            // non-null, with gravity defaulting to the centered layout.
            text = a.getString(R.styleable.FaButton_text)
            if (text == null) {
                text = ""
            }
            textColor = a.getColor(R.styleable.FaButton_text_color, Color.BLACK)
            textSize = a.getDimension(R.styleable.FaButton_text_size, 10f)
            textBold = a.getBoolean(R.styleable.FaButton_text_bold, false)
            drawablePadding = a.getDimension(R.styleable.FaButton_drawable_Padding, 0.0f)
            drawableResId = a.getResourceId(R.styleable.FaButton_drawable, 0)
            gravity = a.getString(R.styleable.FaButton_gravity)
            if (gravity == null) {
                gravity = "0"
            }
            // The TypedArray has to be recycled once all attributes are read.
            a.recycle()
        }
    }

    /**
     * 设置文字画笔并按对齐方式绘制内容
     * @param canvas
     * @param paint
     */
    private fun drawLabel(canvas: Canvas, paint: Paint) {
        // The text paint is reset from the fields on every draw, so color, size and boldness set
        // by the setters appear on the next frame.
        paint.textSize = textSize
        paint.color = textColor
        paint.isFakeBoldText = textBold
        when (gravity) {
            "0" -> {
                // 居中，图文组合在中间显示
                drawContent(canvas, paint)
            }
        }
    }

    /**
     * 处理按下效果
     * @param press 是否按下去
     */
    private fun animatePress(press: Boolean) {
        // With pressSpace 0 there is no travel, so no animator runs and pressProgress keeps its
        // value.
        if (pressSpace != 0f) {
            // If released and progress already at 0, return,
            if (!press && pressProgress == 0f) {
                return
            }

            // If pressed and progress already at 1, return,
            if (press && pressProgress == 1f) {
                return
            }
            // The running animator is cancelled so that two animators never write pressProgress at
            // the same time.
            pressAnimator?.cancel()
            pressAnimator?.removeAllUpdateListeners()
            // Starting from the current progress makes a mid-press release reverse smoothly; for
            // example, releasing at 0.4 animates 0.4 to 0 over the full pressDuration.
            pressAnimator = ValueAnimator.ofFloat(pressProgress, (if (press) 1 else 0).toFloat())
                .apply {
                    duration = pressDuration
                    interpolator = DecelerateInterpolator()
                    addUpdateListener {
                        pressProgress = it.animatedValue as Float
                        // The listener gets the face offset in pixels; for example, progress 0.5
                        // with pressSpace 6 reports 3.
                        radiusListener?.onProgress(pressProgress * pressSpace)
                        invalidateView()
                    }
                    start()
                }
        }
    }

    /**
     * 画内容
     * @param canvas
     * @param paint
     */
    private fun drawContent(canvas: Canvas, paint: Paint) {
        // Content is centered as one row inside the face area (height - pressSpace) and shifted
        // down by the press offset, so it moves with the face.
        if (drawableResId != 0 && !TextUtils.isEmpty(text)) {
            // 图文都有，当前是居中
            paint.getTextBounds(text, 0, text!!.length, textBounds)
            // The drawable is loaded as a bitmap on every draw, and a null load result throws at
            // the !!.
            val icon = BitmapLoader.create(context).setPath(drawableResId).load()!!
            val width = icon.width + drawablePadding + textBounds.width()

            // 文字紧跟着图片，所以都是从中心点偏移
            val startX = (this.width - width) / 2f
            val y = (height - pressSpace - icon.height) / 2f + pressProgress * pressSpace
            canvas.drawBitmap(icon, startX, y, null)

            // startX为图片左边到View左边的距离
            val textLength = startX + icon.width + drawablePadding + textBounds.width() / 2f
            val x = textLength
            // The baseline comes from the face's vertical center plus the press offset, the same
            // center the icon uses.
            val baseline = PaintUtils.getCenteredBaseline(
                paint, ((height - pressSpace) / 2.0f + pressProgress * pressSpace)
            )
            canvas.drawText(text!!, x, baseline, paint)
        } else if (drawableResId != 0) {
            // 只有图片，从中心点居中对齐
            val icon = BitmapLoader.create(context).setPath(drawableResId).load()!!
            canvas.drawBitmap(
                icon,
                ((width - icon.width) / 2f),
                (height - pressSpace - icon.height) / 2f + pressProgress * pressSpace,
                null
            )
        } else if (!TextUtils.isEmpty(text)) {
            paint.getTextBounds(text, 0, text!!.length, textBounds)
            val width = textBounds.width()

            // startX plus half the text width works out to the view's horizontal center, which is
            // the x that center alignment needs.
            val startX = ((this.width - width).toFloat() / 2f)
            val textLength = startX + textBounds.width() / 2f
            val x = textLength
            val baseline = PaintUtils.getCenteredBaseline(
                paint, ((height - pressSpace) / 2.0f + pressProgress * pressSpace)
            )
            canvas.drawText(text!!, x, baseline, paint)
        }
    }

    /**
     * 渐渐隐藏波纹
     */
    private fun fadeOutRipple() {
        // Skips when there is no press color or the ripple is already transparent. The fade always
        // starts from alpha 1 and lasts 80 ms.
        if (pressColor != 0 && rippleAlpha != 0f) {
            fadeAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 80L
                interpolator = DecelerateInterpolator()
                addUpdateListener {
                    rippleAlpha = it.animatedValue as Float
                    invalidateView()
                }
                addListener(object : AnimatorEndListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Resetting rippleScale is what stops drawButton from drawing the ripple
                        // and lets the flash show again.
                        rippleScale = 0f
                    }
                })
                start()
            }
        }
    }

    /**
     * 在指定Canvas上画闪光效果
     * @param canvas
     * @param paint
     * @param color 闪光颜色
     */
    private fun drawFlashPath(canvas: Canvas, paint: Paint, color: Int) {
        // The flash is a parallelogram of width/4 that slants left toward the bottom and travels
        // width + width/4, so it enters and leaves the view fully. For example, width 200 at
        // progress 0.4 gives a top edge of 100..150 and a bottom edge of 50..100.
        val flashLen = width / 4f
        val len = width + flashLen
        val path = Path()
        // The top and bottom follow the face's vertical extent, so the band moves down with a
        // press.
        path.moveTo(len * flashProgress, pressProgress * pressSpace)
        path.lineTo(len * flashProgress + flashLen, pressProgress * pressSpace)
        path.lineTo(
            len * flashProgress,
            height - pressSpace + pressProgress * pressSpace
        )
        path.lineTo(
            len * flashProgress - flashLen,
            height - pressSpace + pressProgress * pressSpace
        )
        path.close()
        paint.color = color
        canvas.drawPath(path, paint)
    }

    /**
     * 获取闪光效果位图
     * @return
     */
    private fun getFlashBitmap(): Bitmap? {
        // Uses the same mask composition as getRippleBitmap, with the flash band in place of the
        // circle, so the flash stays inside the face outline.
        if (width <= 0 || height <= 0) {
            return null
        }
        val paint = Paint(buttonPaint)

        // 形状层效果
        val shape = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawShadowRect(Canvas(shape), paint, Color.RED)

        // 闪光层效果
        val circle = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawFlashPath(Canvas(circle), paint, flashColor)
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val p = Paint(buttonPaint)
        canvas.save()
        canvas.drawBitmap(shape, 0f, 0f, p)
        p.xfermode = srcInXfermode
        canvas.drawBitmap(circle, 0f, 0f, p)
        canvas.restore()
        p.xfermode = null
        shape.recycle()
        circle.recycle()
        return result
    }

    /**
     * 处理按下过程
     * @param pressed
     * @param event
     */
    fun handlePress(pressed: Boolean, event: MotionEvent) {
        if (pressed) {
            // 如果按钮不能点击不设置按下状态
            if (canClick) {
                this.pressed = true
                touchX = event.x
                touchY = event.y
                animatePress(true)
                // While the button is held, the ripple grows from 0 over 500 ms.
                startRippleAnimation(0f, 500, null)
            }
        } else {
            if (this.pressed) {
                this.pressed = false
                animatePress(false)
                // On release an unfinished ripple runs to full scale in 80 ms and then fades; for
                // example, one released at 0.3 goes from 0.3 to 1 before the 80 ms fade. A full
                // ripple fades at once.
                val scale = rippleScale
                if (scale < 1) {
                    startRippleAnimation(scale, 80) {
                        fadeOutRipple()
                    }
                } else {
                    fadeOutRipple()
                }
            }
        }
    }

    override fun onProgress(percent: Float) {
        super.onProgress(percent)
        // Flash progress is accepted only while the button is not pressed and the window has
        // focus; otherwise it is set to 0, which drawButton treats as no flash.
        val isVisibleOnWindow = !pressed && windowFocused
        if (isVisibleOnWindow) {
            flashProgress = percent
            invalidateView()
        } else {
            flashProgress = 0f
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attaching and detaching drive flash registration through handleAttachChange.
        handleAttachChange(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handleAttachChange(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawButton(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The size from measureContent replaces the one from super, except that a MATCH_PARENT
        // value (-1) keeps the size measured by super from the parent's measure specs.
        val arr = measureContent(true)
        setMeasuredDimension(
            if (arr[0] < 0) measuredWidth else arr[0],
            if (arr[1] < 0) measuredHeight else arr[1]
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Masking drops the pointer index bits; secondary-pointer actions match none of these
        // branches.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> handlePress(true, event)
            MotionEvent.ACTION_UP -> handlePress(false, event)
            MotionEvent.ACTION_CANCEL -> handlePress(false, event)
        }
        // The result of super is returned so that normal click handling still runs after the press
        // effects. DOWN starts a press; UP and CANCEL end it.
        return super.onTouchEvent(event)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Kept for onProgress, which ignores flash updates while the window lacks focus.
        windowFocused = hasWindowFocus
    }

    /**
     * 设置按钮主体和阴影颜色
     * @param buttonColor
     * @param shadowColor
     */
    fun setButtonColor(buttonColor: Int, shadowColor: Int) {
        // Colors are read on each draw, so invalidating is enough and no remeasure is needed.
        this.buttonColor = buttonColor
        this.shadowColor = shadowColor
        invalidateView()
    }

    fun setCanClick(canClick: Boolean) {
        // Checked only on ACTION_DOWN, so a press already in progress still ends normally.
        this.canClick = canClick
    }

    fun setDrawableId(resId: Int) {
        drawableResId = resId
        // Remeasuring before invalidating lets a wrap_content side grow or shrink to fit the new
        // drawable.
        measureContent(false)
        invalidateView()
    }

    fun setFlashColor(flashColor: Int) {
        // handleAttachChange checks flashColor only when it runs, so a new color affects
        // registration at the next attach or setPlayFlash call.
        this.flashColor = flashColor
    }

    fun setMaxPadding(space: Float) {
        // pressSpace feeds the press offset, both shapes, the corner radius and the ripple radius,
        // so all of them change on the next draw; the size is not remeasured.
        pressSpace = space
        invalidateView()
    }

    fun setOnRadiusButtonListener(listener: FaButtonProgressListener?) {
        // Receives the face offset in pixels on every frame of the press animation.
        radiusListener = listener
    }

    fun setPlayFlash(playFlash: Boolean) {
        // The flag is set first because handleAttachChange checks playFlash. Passing the flag as
        // the attached state registers or unregisters whether or not the view is in a window.
        this.playFlash = playFlash
        handleAttachChange(playFlash)
    }

    fun setPress(pressed: Boolean) {
        // Sets the flag without any animation; it changes what handlePress does on release and
        // whether onProgress accepts flash updates.
        this.pressed = pressed
    }

    fun setText(text: String) {
        this.text = text
        // New text changes the text bounds, so wrapped sides are remeasured before the redraw.
        measureContent(false)
        invalidateView()
    }

    fun setTextColor(color: Int) {
        this.textColor = color
        invalidateView()
    }

    fun setTextSize(size: Float) {
        this.textSize = size
        // A new text size changes the text bounds, so wrapped sides are remeasured.
        measureContent(false)
        invalidateView()
    }

    /**
     * 没有任何实现的点击监听器
     */
    private object NoOpClickListener : OnClickListener {
        override fun onClick(v: View?) {}
    }

    companion object {
        /**
         * True from API level 22 up, because the comparison is strictly greater than 21.
         */
        private val isApiAbove21 = Build.VERSION.SDK_INT > 21
        /**
         * Holds one FaButtonRegistry per context hashCode, and every constructed button is added
         * to the entry for its context.
         */
        private val instances = HashMap<Int, FaButtonRegistry>()

        /**
         * 向[.instances]添加当前button
         * @param context
         * @param button
         */
        private fun attachToContext(context: Context, button: FaButton) {
            // A registry is created the first time a context's hashCode is seen, and later buttons
            // from the same context reuse it.
            var instance = instances[context.hashCode()]
            if (instance == null) {
                instance = FaButtonRegistry()
                instances[context.hashCode()] = instance
            }
            instance.addButton(button)
        }
    }
}

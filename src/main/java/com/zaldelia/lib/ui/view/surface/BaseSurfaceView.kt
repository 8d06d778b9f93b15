/*
 * Draws a transparent TextureView on request, off the main thread. requestDraw posts a draw
 * message to a main-looper handler. When the message is handled, the handler stamps the frame time
 * and asks the shared SurfaceViewControl to run drawFrame for this view's key on its worker pool.
 * There the canvas is cleared and drawContent paints it. The view is drawn only while registered
 * in that control, which happens on attach or window focus gain; it is removed on detach or focus
 * loss.
 */
package com.zaldelia.lib.ui.view.surface

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView
import java.util.UUID

abstract class BaseSurfaceView(
    context: Context, attr: AttributeSet?
) : TextureView(context, attr, 0), TextureView.SurfaceTextureListener {

    /**
     * Random per instance, so each view gets its own entry in SurfaceViewControl and its own key
     * for register and unregister.
     */
    private val viewKey = UUID.randomUUID().toString()
    /**
     * requestDraw does nothing while this is false.
     */
    private var drawEnabled = true
    /**
     * Wall-clock time at which the last draw message was handled; requestDraw measures the gap
     * from it.
     */
    private var lastFrameTime = 0L
    private var drawRunnable: Runnable? = null
    private val handler = MessageHandler()

    init {
        initView()
    }

    /** 处理模拟主线程 绘制消息 */
    private fun scheduleMessage(type: Int, delay: Long) {
        // Dropping a pending message of the same type first merges bursts: ten requestDraw calls
        // made before the handler runs give one draw.
        if (handler.hasMessages(type)) {
            handler.removeMessages(type)
        }
        if (delay == 0L) {
            handler.sendEmptyMessage(type)
        } else {
            handler.sendEmptyMessageDelayed(type, delay)
        }
    }

    private fun initView() {
        isOpaque = false
        surfaceTextureListener = this
    }

    /** 模拟的主线程循环 */
    @Synchronized
    fun drawFrame() {
        // Runs on a pool thread; the lock on this view keeps two pool threads from locking the
        // canvas at once. lockCanvas returns null when the surface is not ready, and then nothing
        // is drawn.
        var canvas: Canvas? = null
        try {
            canvas = lockCanvas(null)
            if (canvas != null) {
                // CLEAR wipes the previous frame to transparent pixels, in line with isOpaque
                // false, so drawContent starts from an empty canvas.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                drawContent(canvas)
            }
        } catch (e: Exception) {
            Log.e("BaseSurfaceView", "drawFrame failed", e)
        } finally {
            // Posting in finally hands the buffer back even when drawContent threw.
            if (canvas != null) {
                unlockCanvasAndPost(canvas)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // register returns false when the key is already held, so a later focus gain does not
        // queue a second first draw.
        if (SurfaceViewControl.INSTANCE.register(viewKey, this)) {
            requestDraw()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SurfaceViewControl.INSTANCE.unregister(viewKey)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Sizes the buffer to the view so frames match its pixel size.
        surface.setDefaultBufferSize(width, height)
        requestDraw()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        requestDraw()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            if (SurfaceViewControl.INSTANCE.register(viewKey, this)) {
                requestDraw()
            }
        } else {
            // Once unregistered, draw tasks already queued find no view for the key and do
            // nothing.
            SurfaceViewControl.INSTANCE.unregister(viewKey)
        }
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        // TextureView throws on a non-null background from API 24, so there any background is
        // dropped; below 24 only non-null ones are passed on.
        if (Build.VERSION.SDK_INT < 24) {
            if (background != null) {
                super.setBackgroundDrawable(background)
            }
        }
    }

    fun requestDraw() {
        if (drawEnabled) {
            val time = System.currentTimeMillis() - lastFrameTime
            // 16帧 60帧率
            if (time > 16) {
                scheduleMessage(HANDLER_WHAT_DRAW, 0)
            } else {
                scheduleMessage(HANDLER_WHAT_DRAW, time)
            }
        }
    }

    /**
     * Subclasses paint here on a pool thread, onto a canvas already cleared.
     */
    abstract fun drawContent(canvas: Canvas)

    private inner class MessageHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                HANDLER_WHAT_DRAW -> {
                    // Stamped when the message is handled, before the pool draws, so the spacing
                    // counts from scheduling rather than from finished frames.
                    lastFrameTime = System.currentTimeMillis()
                    SurfaceViewControl.INSTANCE.drawView(viewKey)
                }

                HANDLER_WHAT_THEN -> {
                    lastFrameTime = System.currentTimeMillis()
                    SurfaceViewControl.INSTANCE.drawViewThen(viewKey, drawRunnable!!)
                }
            }
        }
    }

    companion object {
        private const val HANDLER_WHAT_DRAW: Int = 10001
        private const val HANDLER_WHAT_THEN: Int = 10002
    }
}

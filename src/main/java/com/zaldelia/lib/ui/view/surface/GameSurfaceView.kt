/*
 * Renders a transparent TextureView continuously on its own thread while the view is attached and
 * its window has focus. Attach or focus gain sets running and starts a thread that loops
 * drawFrame. Detach or focus loss clears running, and the loop ends after its current frame.
 * activeRenders is a one-slot gate shared by every thread of this view, so only one frame is in
 * progress at a time. When a loop ends with running false, a main-looper message calls
 * onFrameRendered if the view is detached.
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
import java.util.concurrent.atomic.AtomicInteger

/**
 * 游戏 SurfaceView
 */
abstract class GameSurfaceView(
    context: Context, attr: AttributeSet?
) : TextureView(context, attr, 0), TextureView.SurfaceTextureListener, Runnable {
    /**
     * Written on the main thread and read by the render thread on each pass; volatile makes a stop
     * visible to the loop.
     */
    @Volatile
    private var running = false
    /**
     * Holds 0 when no frame is being drawn and 1 while one is; the loop takes the slot with
     * compareAndSet(0, 1).
     */
    private val activeRenders = AtomicInteger()
    private val handler = MessageHandler()
    /**
     * True from construction until attach, and again after detach; it gates onFrameRendered.
     */
    private var paused = true

    init {
        initView()
    }

    private fun sendMessage(what: Int) {
        handler.sendEmptyMessage(what)
    }

    private fun startRenderThread() {
        if (!running) {
            running = true
            // 已经有一个渲染了，就不起新的线程了
            if (activeRenders.get() == 0) {
                Thread(this).start()
            }
        }
    }

    private fun stopRenderThread() {
        // Only clears the flag; the thread is not interrupted and stops at its next loop check.
        running = false
    }

    private fun initView() {
        isOpaque = false
        surfaceTextureListener = this
    }

    private fun drawFrame() {
        var canvas: Canvas? = null
        try {
            // lockCanvas yields null until the surface exists, so early passes draw nothing and
            // the loop spins on.
            canvas = lockCanvas(null)
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                drawContent(canvas)
            }
        } catch (e: Exception) {
            Log.e("GameSurfaceView", "drawFrame failed", e)
        } finally {
            if (canvas != null) {
                unlockCanvasAndPost(canvas)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        paused = false
        startRenderThread()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        paused = true
        stopRenderThread()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        surface.setDefaultBufferSize(width, height)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            startRenderThread()
        } else {
            stopRenderThread()
        }
    }

    override fun run() {
        // The loop also ends when compareAndSet fails, meaning another thread of this view holds
        // the slot.
        while (running && activeRenders.compareAndSet(0, 1)) {
            drawFrame()
            // Releasing the slot after each frame lets another thread take it between frames.
            activeRenders.decrementAndGet()
        }
        // A loop that ended only because another thread held the slot sends nothing.
        if (!running) {
            sendMessage(HANDLER_WHAT_FINISH_RENDER)
        }
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        if (Build.VERSION.SDK_INT < 24) {
            if (background != null) {
                super.setBackgroundDrawable(background)
            }
        }
    }

    abstract fun drawContent(canvas: Canvas)
    /**
     * Called on the main thread after a render loop stops while the view is detached.
     */
    open fun onFrameRendered() {}

    private inner class MessageHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Runs only after detach; a stop from focus loss alone leaves paused false and
                // skips the callback.
                HANDLER_WHAT_FINISH_RENDER -> if (paused) {
                    onFrameRendered()
                }
            }
        }
    }

    companion object {
        private const val HANDLER_WHAT_FINISH_RENDER = 10001
    }
}

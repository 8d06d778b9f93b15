/*
 * Runs draw tasks on a small fixed pool and shuts the pool down after a quiet spell. execute
 * builds the executor on demand, cancels any pending shutdown and submits the task. When a task
 * finishes, it posts a message that restarts a 90-second timer on the handler's thread. If the
 * timer fires while its task is still the current one, the executor is shut down, and the next
 * execute builds a fresh one.
 */
package com.zaldelia.lib.ui.view.surface

import android.os.Handler
import android.os.Message
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal class SurfaceThreadPool {

    private var executor: ThreadPoolExecutor? = null
    private var timer: Timer? = Timer("surface-pool", true)
    private var idleTimeoutTask: TimerTask? = null
    /**
     * Bound to the looper of the constructing thread, which here is the main thread because the
     * pool is first built from BaseSurfaceView's main-looper handler. Returning false leaves the
     * message unconsumed.
     */
    private val mainHandler =
        Handler(Handler.Callback { msg ->
            if (msg.what == HANDLER_WHAT_DELAY_IDLE) {
                scheduleIdleShutdown()
            }

            false
        })


    private fun createExecutor() {
        // Core and maximum sizes both equal maxThreads at creation, and the queue is unbounded, so
        // extra tasks wait rather than adding threads.
        executor = ThreadPoolExecutor(
            maxThreads, maxThreads,
            300, TimeUnit.SECONDS,
            LinkedBlockingDeque<Runnable?>(),
            ThreadPoolExecutor.CallerRunsPolicy()
        )
    }

    private fun shutdownExecutor() {
        executor?.let {
            if (!it.isShutdown) {
                it.shutdownNow()
            }
        }
    }

    private fun cancelIdleTimeout() {
        if (idleTimeoutTask != null) {
            idleTimeoutTask!!.cancel()
            idleTimeoutTask = null
        }
    }

    /**  在主线程处理： 1. 首次 空闲超时  2. 再次停止（如果没有新的调用）  */
    @Synchronized
    private fun scheduleIdleShutdown() {
        if (idleTimeoutTask != null) {
            idleTimeoutTask!!.cancel()
            idleTimeoutTask = null
        }
        idleTimeoutTask = object : TimerTask() {
            override fun run() {
                synchronized(this@SurfaceThreadPool) {
                    // Identity check under the pool lock: a timer task that a later execute or
                    // finished task has replaced does not shut the pool down.
                    if (idleTimeoutTask === this) shutdownExecutor()
                }
                this.cancel()
            }
        }
        // 设置90秒 空闲时长
        timer?.schedule(idleTimeoutTask, (90 * 1000).toLong())
    }


    @Synchronized
    fun execute(runnable: Runnable) {
        if (executor == null) {
            createExecutor()
        } else if (executor!!.isShutdown) {
            createExecutor()
        }

        // Any pending shutdown is dropped before submitting, so a task arriving near the 90-second
        // mark keeps the pool alive.
        cancelIdleTimeout()
        executor!!.submit {
            runnable.run()
            // 延迟执行斯定线程空闲状态， 保证高频执行状态不会多次 创建销毁线程池
            mainHandler.sendEmptyMessage(HANDLER_WHAT_DELAY_IDLE)
        }
    }

    companion object {
        private var maxThreads = 2

        /** 设置 子绘制线程 池 最大线程数量 默认为 2 */
        fun setMaxThreads(maxThreads: Int) {
            // Takes effect only for executors created after the call.
            SurfaceThreadPool.maxThreads = maxThreads
        }

        // 断生命周期，保证无缝空闲状态
        private const val HANDLER_WHAT_DELAY_IDLE = 10000
    }
}

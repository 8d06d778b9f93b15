/*
 * Keeps a process-wide map from view key to BaseSurfaceView and runs their draws on a shared
 * SurfaceThreadPool of two threads. Views add and remove themselves. Draw calls check the key,
 * then look the view up again inside the pool task, so a view removed in between is skipped.
 */
package com.zaldelia.lib.ui.view.surface

internal class SurfaceViewControl {

    private val viewsByKey: HashMap<String, BaseSurfaceView> = hashMapOf()
    /**
     * Created on the first draw, so the thread count is set before the pool is built.
     */
    private val mSurfaceThreadPool by lazy(fun(): SurfaceThreadPool {
        SurfaceThreadPool.setMaxThreads(2)
        return SurfaceThreadPool()
    })

    fun drawView(baseSurfaceViewKey: String) {
        if (viewsByKey.containsKey(baseSurfaceViewKey)) {
            mSurfaceThreadPool.execute { synchronized(viewsByKey) { viewsByKey[baseSurfaceViewKey] }?.drawFrame() }
        }
    }

    /**
     * 绘制时，先执行某个任务
     * @param runnable     需要在绘制议程执行的 任务
     */
    fun drawViewThen(baseSurfaceViewKey: String, runnable: Runnable) {
        if (viewsByKey.containsKey(baseSurfaceViewKey)) {
            mSurfaceThreadPool.execute {
                // The task runs before the lookup, so it finishes before that view's frame is
                // drawn.
                runnable.run()
                synchronized(viewsByKey) { viewsByKey[baseSurfaceViewKey] }?.drawFrame()
            }
        }
    }


    /**
     * The first registration for a key wins; a repeat leaves the map unchanged and returns false.
     */
    fun register(key: String, baseSurfaceView: BaseSurfaceView): Boolean {
        synchronized(viewsByKey) {
            if (!viewsByKey.containsKey(key)) {
                viewsByKey[key] = baseSurfaceView
                return true
            }
            return false
        }
    }

    fun unregister(key: String) {
        synchronized(viewsByKey) { viewsByKey.remove(key) }
    }

    companion object {
        val INSTANCE: SurfaceViewControl by lazy { SurfaceViewControl() }
    }
}

/*
 * Animation progress callback that every implementer must override.
 */
package com.zaldelia.lib.ui.view.fabutton

/**
 * 动画进度监听
 */
interface FaButtonProgressListener {

    fun onProgress(progress: Float)

}

/*
 * Animation progress callback whose default no-op body makes overriding optional.
 */
package com.zaldelia.lib.ui.view.fabutton

/**
 * 动画进度监听
 */
interface FaButtonListener {

    fun onProgress(progress: Float) {}

}

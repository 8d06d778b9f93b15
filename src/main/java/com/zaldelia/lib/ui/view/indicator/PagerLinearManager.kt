/*
 * A LinearLayoutManager that holds one PageChangeListener and a current position, and
 * MaskIndicator learns pages through it. Setting a listener replaces any earlier one and reports
 * currentPosition to it at once.
 */
package com.zaldelia.lib.ui.view.indicator

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class PagerLinearManager protected constructor() :
    LinearLayoutManager(null) {

    companion object PagerLinearManagerCompanion {

    }

    private var currentPosition = 0

    private var pageListener: PageChangeListener? = null

    fun setPageListener(listener: PageChangeListener) {
        pageListener = listener
        pageListener!!.onPageSelected(currentPosition)
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        throw NullPointerException()
    }

    /**
     * Receives the position of the selected page.
     */
    interface PageChangeListener {
        fun onPageSelected(position: Int)
    }


}

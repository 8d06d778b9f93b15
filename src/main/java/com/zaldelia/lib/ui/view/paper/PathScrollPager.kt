/*
 * Draws a filled pill, two circles joined by a rectangle, that slides under the TabLayout tab
 * matching the ViewPager page. setupWithViewPager registers a page-change listener. Its
 * onPageScrolled interpolates the pill's left X between the current and next tab custom views,
 * rebuilds the path and posts a redraw, and the other callbacks do nothing. The pill's size comes
 * from pathWidth and from the view height minus pathVerticalPadding at the top and bottom.
 */
package com.zaldelia.lib.ui.view.paper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.zaldelia.utils.ScreenUtils
import com.google.android.material.tabs.TabLayout

/**
 * 页面切换时滚动跟随的view
 *
 */
class PathScrollPager @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    View(context, attrs, 0) {

    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var pathPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pathShape = Path()
    private var pathColor = Color.RED
    /**
     * Left edge of the pill. It is derived from tab window coordinates and used as this view's
     * local X.
     */
    private var currentX = 0f
    /**
     * Stays 0 until setPathWidth is called.
     */
    private var pathWidth = 0f
    /**
     * Gap above and below the pill: 8 dp on large screens, 5 dp otherwise.
     */
    private var pathVerticalPadding = ScreenUtils.dp2px(if (ScreenUtils.isLargeScreen()) 8f else 5f)

    init {
        initPaint()
    }

    private fun initPaint() {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        pathPaint.strokeCap = Paint.Cap.ROUND
        pathPaint.color = pathColor
        pathPaint.style = Paint.Style.FILL
    }

    private fun invalidateView() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    @Suppress("SameParameterValue")
    private fun updatePath(x: Float) {
        pathShape.reset()
        val radius = (height - 2 * pathVerticalPadding) / 2f
        pathShape.addCircle(
            x + radius,
            pathVerticalPadding + radius,
            radius,
            Path.Direction.CW
        )// 第一个半圆
        pathShape.addCircle(
            x + pathWidth - radius,
            pathVerticalPadding + radius,
            radius,
            Path.Direction.CW
        )// 第二个半圆，使用同样的半径，直径，设计成和第一个半圆同样的大小
        pathShape.addRect(
            x + radius,
            pathVerticalPadding ,
            x + pathWidth - radius,
            height - pathVerticalPadding,
            Path.Direction.CW
        )// 中间方块
    }

    private fun observePageScroll(
        tabLayout: TabLayout,
        viewPager: ViewPager
    ) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                val currentTab = tabLayout.getTabAt(position)
                val nextTab = tabLayout.getTabAt(position + 1)
                val currentView = currentTab?.customView
                val nextView = nextTab?.customView
                if (currentView != null) {
                    val currentLocation = IntArray(2)
                    currentView.getLocationInWindow(currentLocation)
                    // Centres the pill under the tab at its window X + (tab width − pathWidth) /
                    // 2. For example, a tab at 0 that is 120 px wide, with an 80 px pill, gives
                    // 20.
                    val fromX: Float =
                        currentLocation[0] + (currentView.width - pathWidth) / 2f
                    if (positionOffset == 0f) {
                        // At offset 0 the pill rests on the current tab, using the same origin
                        // as while moving.
                        currentX = currentLocation[0] + (currentView.width - pathWidth) / 2f
                    } else {
                        val nextLocation = IntArray(2)
                        nextView?.getLocationInWindow(nextLocation)
                        val nextX =
                            (nextLocation[0] + (nextView!!.width - pathWidth) / 2f)
                        // Blends linearly toward the next tab. For example, fromX 20, nextX 140
                        // and offset 0.5 give 80.
                        currentX = nextX * positionOffset + (1 - positionOffset) * fromX
                    }

                    updatePath(currentX)
                    invalidateView()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {

            }

        })

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!pathShape.isEmpty) {
            canvas?.drawPath(pathShape, pathPaint)
        }
    }

    /**
     * 设置颜色
     */
    fun setPathColor(@ColorInt color: Int) {
        // Only the paint changes. The new colour shows on the next redraw.
        pathColor = color
        pathPaint.color = pathColor
    }

    /**
     * 设置圆角矩形上下空隙
     */
    fun setPathTopAndBottomPadding(padding: Float) {
        // The path is not rebuilt here; the new padding applies from the next onPageScrolled.
        pathVerticalPadding = padding
    }

    /**
     * 设置圆角矩形宽度
     */
    fun setPathWidth(width: Float) {
        // Like the padding, this is used from the next onPageScrolled.
        pathWidth = width
    }

    /**
     * 和对应的TabLayout联动使用
     */
    fun setupWithViewPager(
        tabLayout: TabLayout,
        viewPager: ViewPager
    ) {
        // Each call adds another page-change listener to the pager.
        this.tabLayout = tabLayout
        this.viewPager = viewPager
        observePageScroll(tabLayout, viewPager)
    }

}

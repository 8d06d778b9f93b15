/*
 * Draws a short stroked line that dips into a quadratic curve and follows the selected tab of a
 * TabLayout as a ViewPager pages. setupWithViewPager connects three inputs. Page-change callbacks
 * move the line between the window X positions of adjacent tab custom views, and they flatten or
 * restore the curve depth with short ValueAnimators. A window scroll listener re-centres the line
 * on the current tab while the pager is idle or a realign is pending. A pager touch listener
 * restores the curve shortly after the finger lifts. Every input writes the shared targetX,
 * curveDepth and linePath and then posts a redraw, and onDraw only strokes linePath. The window X
 * of the tab views is used directly as this view's local X.
 */
package com.zaldelia.lib.ui.view.paper

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.zaldelia.utils.ScreenUtils
import com.google.android.material.tabs.TabLayout

/**
 * 有动画滚动切换的view
 *
 */
class PathScrollAnimationPager @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    View(context, attrs, 0) {
    /**
     * One animator slot is shared by the curve-down and restore animations, so cancelAnimator must
     * stop the running one before a new one is assigned here.
     */
    private var animator: ValueAnimator? = null
    private val linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePath: Path = Path()
    /**
     * Left end of the indicator. The curve animations redraw at this X, so changing only the depth
     * does not move the line sideways.
     */
    private var targetX = 0f
    private var viewPager: ViewPager? = null
    private var currentPage = 0
    /**
     * Set when the tab being left was outside the view's width at selection. While it is set,
     * onPageScrolled ignores updates and the tab scroll listener keeps following the current tab,
     * until the pager goes idle.
     */
    private var needsRealign = false
    private var tabLayout: TabLayout? = null
    private var lineColor = Color.BLACK
    private var lineY = 0f
    /**
     * Becomes dragging or settling at once, but returns to idle only 60 ms after the pager goes
     * idle.
     */
    private var scrollState = ViewPager.SCROLL_STATE_IDLE
    private var strokeWidth = ScreenUtils.dp2px(3f)
    private var indicatorWidth = ScreenUtils.dp2px(25f)
    /**
     * Resting dip of the curve. curveDepth animates between 0, a straight line while scrolling,
     * and this value.
     */
    private val restCurveDepth = ScreenUtils.dp2px(6f)
    private var curveDepth = restCurveDepth
    /**
     * Kept so onAttachedToWindow can register the listener again after the view attaches.
     */
    private var tabScrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    /**
     * Only the observer the listener was added to can remove it, so that observer is remembered.
     */
    private var tabScrollObserver: ViewTreeObserver? = null

    /**
     * Unregisters from the remembered observer only while it is still alive. The listener itself
     * stays stored so it can be re-added on attach.
     */
    private fun removeTabScrollListener() {
        val listener = tabScrollListener ?: return
        val observer = tabScrollObserver
        if (observer != null && observer.isAlive) {
            observer.removeOnScrollChangedListener(listener)
        }
        tabScrollObserver = null
    }

    private fun invalidateOnAnimation() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * Dropping the update listeners first means the old animator can no longer write curveDepth or
     * rebuild the path.
     */
    private fun cancelAnimator() {
        animator?.removeAllUpdateListeners()
        animator?.cancel()
    }

    /**
     * The control point sits at the chord midpoint, curveDepth below it, so the drawn curve sags
     * only half that amount. For example, depth 6 px gives a 3 px sag at the centre, because a
     * quadratic Bézier midpoint is (P0 + 2·P1 + P2) / 4.
     */
    private fun updatePath(x: Float) {
        linePath.reset()
        linePath.moveTo(x, lineY)
        linePath.quadTo(
            x + indicatorWidth / 2f,
            lineY + curveDepth,
            x + indicatorWidth,
            lineY
        )
    }

    /**
     * Centres the indicator on the current tab at its window X + (tab width − indicatorWidth) / 2.
     * For example, a tab at 100 px that is 120 px wide, with a 75 px indicator, gives 122.5.
     */
    private fun observeTabScroll(tabLayout: TabLayout, viewPager: ViewPager) {
        removeTabScrollListener()
        val listener = ViewTreeObserver.OnScrollChangedListener {
            if (scrollState == ViewPager.SCROLL_STATE_IDLE || needsRealign) {
                val tab = tabLayout.getTabAt(viewPager.currentItem)
                val currentView = tab?.customView
                if (currentView != null) {
                    val currentLocation = IntArray(2)
                    currentView.getLocationInWindow(currentLocation)
                    val currentX: Float =
                        currentLocation[0] + (currentView.width - indicatorWidth) / 2f
                    updatePath(currentX)
                    invalidateOnAnimation()
                }
            }
        }
        tabScrollListener = listener
        // The window's observer dispatches every scroll in the window; before attach it is added
        // in onAttachedToWindow, as a detached view's observer is dropped when it attaches.
        if (isAttachedToWindow) {
            tabScrollObserver = viewTreeObserver.also { it.addOnScrollChangedListener(listener) }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setViewPagerEvent(viewPager: ViewPager) {
        // Returning false leaves the touch with the pager. On ACTION_UP the curve is restored 150
        // ms later, after cancelling any running animation.
        viewPager.setOnTouchListener { _, event ->
            super.onTouchEvent(event)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> {
                    postDelayed({
                        cancelAnimator()
                        runCurveRestoreAnimation()
                    }, 150)
                }
            }
            return@setOnTouchListener false
        }
    }

    private fun observePager(tabLayout: TabLayout, viewPager: ViewPager) {
        // While a page is moving, targetX is interpolated between the current and next tab starts.
        // For example, currentX 40, nextX 200 and offset 0.25 give 200·0.25 + 0.75·40 = 90.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                if (needsRealign) {
                    return
                }
                val currentTab = tabLayout.getTabAt(position)
                val nextTab = tabLayout.getTabAt(position + 1)
                val currentView = currentTab?.customView
                val nextView = nextTab?.customView
                if (currentView != null) {
                    val currentLocation = IntArray(2)
                    currentView.getLocationInWindow(currentLocation)
                    val currentX: Float =
                        currentLocation[0] + (currentView.width - indicatorWidth) / 2f
                    if (positionOffset == 0f) {
                        // At offset 0 the resting value is the current tab's indicator start.
                        targetX = currentX
                    } else {
                        val nextLocation = IntArray(2)
                        nextView?.getLocationInWindow(nextLocation)
                        val nextX =
                            (nextLocation[0] + (nextView!!.width - indicatorWidth) / 2f)
                        targetX = nextX * positionOffset + (1 - positionOffset) * currentX
                    }
                    updatePath(targetX)
                    invalidateOnAnimation()
                }
            }

            // On idle, a pending realign is cleared and targetX is taken from the now-current tab
            // before the curve is restored. Dragging or settling flattens the curve instead.
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> {
                        if (needsRealign) {
                            needsRealign = false
                            val tab = tabLayout.getTabAt(viewPager.currentItem)
                            val currentView = tab?.customView
                            if (currentView != null) {
                                val currentLocation = IntArray(2)
                                currentView.getLocationInWindow(currentLocation)
                                targetX =
                                    currentLocation[0] + (currentView.width - indicatorWidth) / 2f
                            }
                        }
                        cancelAnimator()
                        runCurveRestoreAnimation()
                        postDelayed({
                            // 延迟后再恢复为空闲状态
                            scrollState = ViewPager.SCROLL_STATE_IDLE
                        }, 60)
                    }
                    ViewPager.SCROLL_STATE_DRAGGING, ViewPager.SCROLL_STATE_SETTLING -> {
                        cancelAnimator()
                        runCurveDownAnimation()
                        scrollState = state
                    }
                }
            }

            // currentPage still holds the previous selection here, so the check runs on the tab
            // being left before currentPage moves to the new position.
            override fun onPageSelected(position: Int) {
                val currentTab = tabLayout.getTabAt(currentPage)
                val currentView = currentTab?.customView
                if (currentView != null) {
                    val currentLocation = IntArray(2)
                    currentView.getLocationInWindow(currentLocation)
                    // 原标签不在可见范围内时，停止滚动后需要重新对齐
                    if (currentLocation[0] < 0 || currentLocation[0] > width) {
                        needsRealign = true
                    }
                }
                currentPage = position
            }

        })
    }

    /**
     * The animated value runs from 0 up to the starting depth over 60 ms, and depth = start −
     * value, so the curve goes straight. It returns at once if the curve is already flat.
     */
    private fun runCurveDownAnimation() {
        val originDepth = curveDepth
        if (originDepth == 0f) {
            return
        }
        animator = ValueAnimator.ofFloat(0f, originDepth).apply {
            duration = 60
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                curveDepth = originDepth - value
                updatePath(targetX)
                invalidateOnAnimation()
            }
        }
        animator?.start()
    }


    /**
     * Animates the depth linearly from its present value back to rest over 200 ms. It does nothing
     * if the depth is already at rest.
     */
    private fun runCurveRestoreAnimation() {
        val originDepth = curveDepth
        val targetDepth = restCurveDepth
        if (originDepth == targetDepth) {
            return
        }
        animator = ValueAnimator.ofFloat(originDepth, targetDepth).apply {
            duration = 200
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                curveDepth = value
                updatePath(targetX)
                invalidateOnAnimation()
            }
        }
        animator?.start()
    }

    init {
        initPaint()
    }

    private fun initPaint() {
        // The view is drawn on a hardware layer.
        setLayerType(LAYER_TYPE_HARDWARE, null)
        linePaint.strokeCap = Paint.Cap.ROUND
        linePaint.color = Color.BLACK
        linePaint.style = Paint.Style.STROKE // 必须设置 否则是实心的图形
        linePaint.strokeWidth = strokeWidth
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!linePath.isEmpty) {
            canvas?.drawPath(linePath, linePaint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Places the chord so the curve's lowest point, lineY + restCurveDepth / 2, sits exactly
        // at mid-height. For example, height 40 and rest depth 6 give lineY 17, and the curve
        // bottoms out at 20.
        lineY = (height - restCurveDepth) / 2f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A listener created before attach was never added, and the observer may have changed, so
        // the listener is re-registered on the current observer.
        val listener = tabScrollListener ?: return
        removeTabScrollListener()
        tabScrollObserver = viewTreeObserver.also { it.addOnScrollChangedListener(listener) }
    }

    override fun onDetachedFromWindow() {
        removeTabScrollListener()
        super.onDetachedFromWindow()
    }

    /**
     * 设置线条颜色
     */
    fun setLineColor(@ColorInt color: Int) {
        // Takes effect on the next redraw; no invalidate is posted here.
        lineColor = color
        linePaint.color = lineColor
    }

    /**
     * 和对应的TabLayout联动使用
     */
    fun setupWithViewPager(
        tabLayout: TabLayout,
        viewPager: ViewPager
    ) {
        // Calling this again replaces the pager touch listener and the tab scroll listener, but it
        // adds one more page-change listener.
        this.tabLayout = tabLayout
        this.viewPager = viewPager
        setViewPagerEvent(viewPager)
        observeTabScroll(tabLayout, viewPager)
        observePager(tabLayout, viewPager)
    }
}

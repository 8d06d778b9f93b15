/*
 * Draws a centred row of faint dots with a solid pill-shaped marker over the current page of a
 * horizontally scrolling RecyclerView. Binding reads the item count from the adapter and takes
 * page changes from a PagerLinearManager listener. After layout it measures the first item's
 * width. During a drag, the scroll distance since the drag began is scaled from item widths to dot
 * spacing and stretches one edge of the marker. updateBounds snaps the marker back to a single
 * dot, and onDraw paints the dots and marker from leftX and rightX.
 */
package com.zaldelia.lib.ui.view.indicator

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zaldelia.utils.ColorUtils
import com.zaldelia.utils.ScreenUtils

/**
 * 轮播指示器
 */
class MaskIndicator(context: Context, attrs: AttributeSet) :
    View(context, attrs, 0) {

    companion object MaskIndicatorCompanion {

        /**
         * Shared by all instances and computed once: 4dp on large screens, 3dp otherwise.
         */
        private var dotRadius = ScreenUtils.dp2px(if (ScreenUtils.isLargeScreen()) 4f else 3f)

    }

    private var recyclerView: RecyclerView? = null

    private var pagerManager: PagerLinearManager? = null

    private var itemCount = 0

    private var currentPage = 0

    private var animator: ValueAnimator? = null

    private var scrolling = false

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val path = Path()

    private var strokeWidth = ScreenUtils.dp2px(3f)

    private var indicatorColor = Color.YELLOW

    /**
     * Colour of the unselected dots, derived by ColorUtils.withAlpha with 76 ((255 *
     * 0.3f).toInt()).
     */
    private var activeColor: Int = ColorUtils.withAlpha(Color.YELLOW, (255 * 0.3f).toInt())

    /**
     * Pixel width of the first RecyclerView item; scroll distances are divided by it to count
     * pages.
     */
    private var itemWidth = 0f

    /**
     * leftX and rightX are the outer edges of the marker pill in view pixels, including its round
     * ends.
     */
    private var leftX = 0f

    private var rightX = 0f


    init {
        initPaint()
    }


    /**
     * Centre of the first dot, chosen so that itemCount dots separated by one-diameter gaps sit
     * centred. Example: width 200, itemCount 3, dotRadius 3 gives 100 − 15 + 3 = 88, with dots at
     * 88, 100 and 112.
     */
    private fun getStartX(): Float = width / 2 - (itemCount * 2 - 1) * dotRadius * 2 / 2 + dotRadius


    private fun initPaint() {
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        paint.strokeWidth = strokeWidth
    }


    /**
     * Posted so it runs after the pending layout pass. If view holder 0 is not laid out yet,
     * itemWidth keeps its previous value, but the bounds are still refreshed.
     */
    private fun measureFirstItem(recyclerView: RecyclerView) {
        if (recyclerView.adapter!!.itemCount > 0) {
            post(object : Runnable {
                override fun run() {
                    val first = recyclerView.findViewHolderForLayoutPosition(0)
                    if (first != null) {
                        itemWidth = first.itemView.width.toFloat()
                    }
                    updateBounds()
                    postInvalidateView()
                }
            })

        }
    }

    private fun postInvalidateView() {
        ViewCompat.postInvalidateOnAnimation(this)
    }


    fun setIndicatorColor(indicatorColor: Int) {
        this.indicatorColor = indicatorColor
        this.activeColor = ColorUtils.withAlpha(indicatorColor, (255 * 0.3f).toInt())
    }


    /**
     * State is bound only when the view is a RecyclerView; every call still requests a redraw.
     */
    fun setupWidthCanScrollView(view: View) {
        if (view is RecyclerView) {
            setupWithRecycler(view)
        } else if (view is ViewPager) {
        }
        postInvalidateView()
    }

    private fun cancelAnimator() {
        animator?.cancel()
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
    }


    private fun setRecyclerViewPagerListener(recyclerView: RecyclerView) {
        val manager = recyclerView.layoutManager
        // currentPage changes only through this listener, so with any other layout manager it
        // stays 0.
        if (manager is PagerLinearManager) {
            pagerManager = manager
            // setPageListener immediately reports the manager's current position, so currentPage
            // is synced at bind time.
            pagerManager!!.setPageListener(object : PagerLinearManager.PageChangeListener {
                override fun onPageSelected(position: Int) {
                    currentPage = position
                    measureFirstItem(recyclerView)
                }
            })
        }
    }

    private fun setupWithRecycler(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // The adapter must already be set, or the !! throws.
        this.itemCount = recyclerView.adapter!!.itemCount
        setRecyclerViewPagerListener(recyclerView)
        measureFirstItem(recyclerView)
        // Only a full notifyDataSetChanged reaches onChanged; item-range notifications go to other
        // observer callbacks.
        this.recyclerView!!.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                itemCount = recyclerView.adapter!!.itemCount
                measureFirstItem(recyclerView)
            }
        })
        this.recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var scrollStarted = 0
            private var scrollStartOffset = 0f
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    this@MaskIndicator.itemCount = recyclerView.adapter!!.itemCount
                    cancelAnimator()
                    // The start offset is recorded once per gesture, and scrollStarted blocks
                    // re-capture until the list goes IDLE.
                    if (scrollStarted == 0) {
                        scrollStarted = 1
                        this.scrollStartOffset = recyclerView.computeHorizontalScrollOffset().toFloat()
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollStarted = 0
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val offsetPx = recyclerView.computeHorizontalScrollOffset() - scrollStartOffset
                // One item width of scrolling maps to 4·dotRadius, the distance between dot
                // centres. Example: itemWidth 1000, dotRadius 3 and a 500 px drag give offsetX 6,
                // halfway to the next dot.
                val offsetX = offsetPx / itemWidth * dotRadius * 4;
                val startX = getStartX()
                //手指向左滑动，页面向右移动
                if (offsetX > 0) {//页面向右移动
                    // The left edge stays at the current dot's left side and the right edge grows
                    // by offsetX. Example: dot centre 100 with r 3 gives leftX 97 and rightX 97 +
                    // 3 + 6 + 3 = 109.
                    var leftX = 0f
                    leftX = if (!scrolling) {
                        this@MaskIndicator.leftX = startX + currentPage * (dotRadius * 2) + currentPage * (dotRadius * 2) - dotRadius
                        this@MaskIndicator.leftX
                    } else {
                        startX + currentPage * (dotRadius * 2) + currentPage * (dotRadius * 2) - dotRadius
                    }
                    rightX = leftX + dotRadius + offsetX + dotRadius
                } else {
                    // The right edge stays at the current dot's right side and the left edge moves
                    // left by the offset. An offset of 0 leaves a pill exactly one dot wide.
                    var rightX = 0f
                    rightX = if (!scrolling) {
                        this@MaskIndicator.rightX = startX + currentPage * (dotRadius * 2) + currentPage * (dotRadius * 2) + dotRadius
                        this@MaskIndicator.rightX
                    } else {
                        startX + currentPage * (dotRadius * 2) + currentPage * (dotRadius * 2) + dotRadius
                    }
                    leftX = rightX - dotRadius * 2 + offsetX
                }
                postInvalidateView()
            }
        })
    }

    /**
     * The resting marker is exactly one dot wide over currentPage: leftX is that dot's centre
     * minus r, and rightX is leftX plus 2r.
     */
    private fun updateBounds() {
        val startX = getStartX()
        leftX = startX + currentPage * (dotRadius * 2) + currentPage * (dotRadius * 2) - dotRadius
        rightX = leftX + dotRadius * 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn while there are no items.
        if (itemCount > 0) {
            paint.color = activeColor
            val top = height / 2f
            val startX = getStartX()
            for (index in 0 until itemCount) {
                // The centre of dot i is startX + i·4·dotRadius.
                canvas?.drawCircle((index * (dotRadius * 2)) + startX + index * (dotRadius * 2), top, dotRadius, paint)
            }
            paint.color = indicatorColor
            path.reset()
            // The pill is two end circles joined by a rectangle between their centres. When rightX
            // − leftX equals 2r, the circles coincide and the rectangle has zero width.
            path.addCircle(leftX + dotRadius, top, dotRadius, Path.Direction.CW)
            path.addRect(leftX + dotRadius, top - dotRadius, rightX - dotRadius, top + dotRadius, Path.Direction.CW)
            path.addCircle(rightX - dotRadius, top, dotRadius, Path.Direction.CW)
            canvas?.drawPath(path, paint)
        }
    }


}

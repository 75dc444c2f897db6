/*
 * Lets the first child of this layout, placed inside a ViewPager2 page, scroll along the pager's
 * axis without the pager taking over the gesture. On each intercepted touch it finds the nearest
 * ViewPager2 ancestor. If the child can scroll along that axis, it claims the gesture on
 * ACTION_DOWN. On ACTION_MOVE it decides, from the drag direction and the child's remaining scroll
 * room, whether to keep the gesture or give it back. The touch start point is kept between events.
 */
package com.mibelio.litchipilot.media.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.absoluteValue

class NestedScrollableHost(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var touchSlop = 0
    private var touchStartX: Float = 0f
    private var touchStartY: Float = 0f

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Walks up the parent chain to the nearest ViewPager2 and gives null if there is none. It is
     * recomputed on every access.
     */
    private val parentViewPager: ViewPager2?
        get() {
            var v: View? = parent as? View
            while (v != null && v !is ViewPager2) {
                v = v.parent as? View
            }
            return v as? ViewPager2
        }

    private val child: View? get() = if (childCount > 0) getChildAt(0) else null


    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        // A positive delta means the finger moved right or down, which scrolls content toward its
        // start, so the sign is inverted. For example, a delta of 12f gives direction -1.
        val direction = -Math. signum(delta).toInt()
        return when (orientation) {
            ViewPager2.ORIENTATION_HORIZONTAL -> child?.canScrollHorizontally(direction) ?: false
            ViewPager2.ORIENTATION_VERTICAL -> child?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }


    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleNestedTouch(e)
        return super.onInterceptTouchEvent(e)
    }

    private fun handleNestedTouch(e: MotionEvent) {
        val parentViewPager = parentViewPager ?: return
        val orientation = parentViewPager.orientation

        // Early return if child can't scroll in same direction as parent
        if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) {
            return
        }

        if (e.action == MotionEvent.ACTION_DOWN) {
            touchStartX = e.x
            touchStartY = e.y
            // The gesture is claimed at once, so the pager cannot intercept before the drag
            // direction is known.
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (e.action == MotionEvent.ACTION_MOVE) {
            val dx = e.x - touchStartX
            val dy = e.y - touchStartY
            val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

            // Movement along the pager's axis is halved to bias toward the cross axis. In a
            // horizontal pager, dx 40 and dy 25 scale to 20 and 25, so the move counts as
            // vertical.
            val scaledDx = dx.absoluteValue * if (isVpHorizontal) 0.5f else 1f
            val scaledDy = dy.absoluteValue * if (isVpHorizontal) 1f else 0.5f

            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                // Drags across the pager's axis release the claim. Drags along it stay with the
                // child only while the child can still scroll that way.
                if (isVpHorizontal == (scaledDy > scaledDx)) {
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    if (canChildScroll(orientation, if (isVpHorizontal) dx else dy)) {
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }
}

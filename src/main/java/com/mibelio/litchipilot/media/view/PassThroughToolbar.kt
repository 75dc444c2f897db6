/*
 * A Material toolbar that only takes touches landing on one of its visible children, so touches on
 * its empty area can reach views behind it. dispatchTouchEvent refuses an ACTION_DOWN outside
 * every child, so the parent looks for another target and the rest of that gesture does not come
 * here. Intercepting and self-handling are likewise limited to points over a child.
 */
package com.mibelio.litchipilot.media.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.google.android.material.appbar.MaterialToolbar
import androidx.appcompat.R

class PassThroughToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.toolbarStyle
) : MaterialToolbar(context, attrs, defStyleAttr) {
    
    /**
     * Bounds are inclusive and in the toolbar's own coordinates: for a child spanning left 0 to
     * right 48, a touch at x = 48 is a hit. Children that are not VISIBLE are skipped.
     */
    private fun hitTestChildren(x: Int, y: Int): Boolean {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == VISIBLE) {
                if (x >= child.left && x <= child.right
                    && y >= child.top && y <= child.bottom
                ) {
                    return true
                }
            }
        }
        return false
    }
    
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only dispatch touches to children
        if (ev.action == MotionEvent.ACTION_DOWN
            && !hitTestChildren(ev.x.toInt(), ev.y.toInt())
        ) {
            return false
        }
        return super.dispatchTouchEvent(ev)
    }
    
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only dispatch touches to children
        return (ev.action == MotionEvent.ACTION_DOWN
            && hitTestChildren(ev.x.toInt(), ev.y.toInt())
                && super.onInterceptTouchEvent(ev))
    }
    
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Only dispatch touches to children
        return if (hitTestChildren(ev.x.toInt(), ev.y.toInt())) {
            super.onTouchEvent(ev)
        } else false
    }
}

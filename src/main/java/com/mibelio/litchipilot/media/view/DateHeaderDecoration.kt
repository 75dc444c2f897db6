/*
 * Draws a sticky date header over the top of a RecyclerView once the real header row for the first
 * visible item has scrolled off. onDrawOver finds the nearest header at or above the top child and
 * fills one reused TextView with its date. It measures and lays that view out, then draws it on
 * the canvas. When the next header row reaches the top, the overlay is shifted up so the incoming
 * row appears to push it out.
 */
package com.mibelio.litchipilot.media.view

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mibelio.litchifordji.R
import com.mibelio.litchipilot.media.model.DataItem
import com.mibelio.litchipilot.media.model.LitchiMediaFileGalleryAdapter
import com.mibelio.litchipilot.util.MathUtils
import java.text.DateFormat
import java.util.Date

class DateHeaderDecoration(private val adapter: LitchiMediaFileGalleryAdapter) :
    RecyclerView.ItemDecoration() {
    
    private var headerView: TextView? = null
    private val headerRect = Rect()
    private val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
    
    /**
     * Walks backward from start, inclusive, to the closest header. It returns NO_POSITION when no
     * item at or before start has view type 0.
     */
    private fun findHeaderPosition(start: Int): Int {
        for (i in start downTo 0) {
            // view type 0 is a date header
            if (adapter.getItemViewType(i) == 0) {
                return i
            }
        }
        return RecyclerView.NO_POSITION
    }
    
    /**
     * Scans forward from start to the end of the adapter. The caller passes one past the current
     * header so that header is not found again.
     */
    private fun findNextHeaderPosition(start: Int): Int {
        val itemCount = adapter.getItemCount()
        for (i in start until itemCount) {
            if (adapter.getItemViewType(i) == 0) {
                return i
            }
        }
        return RecyclerView.NO_POSITION
    }
    
    /**
     * The header view is never attached to the parent, so it must be measured and laid out by hand
     * before it can draw. Its width is bounded by the parent width minus horizontal padding, and
     * its height is unconstrained.
     */
    private fun measureAndLayoutHeader(parent: RecyclerView, header: View) {
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        
        val childWidthSpec = ViewGroup.getChildMeasureSpec(
            widthMeasureSpec, parent.paddingLeft + parent.paddingRight,
            header.layoutParams?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, parent.paddingTop + parent.paddingBottom,
            header.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
        
        header.measure(childWidthSpec, childHeightSpec)
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
        headerRect.set(0, 0, header.measuredWidth, header.measuredHeight)
    }
    
    /**
     * One TextView is built lazily and reused for every header, so only its text changes between
     * calls. If the item at position is not a DateHeader, the previous text stays.
     */
    private fun obtainHeaderView(parent: RecyclerView, position: Int): TextView {
        if (headerView == null) {
            val view = TextView(parent.context)
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            view.setTextColor(ContextCompat.getColor(view.context, android.R.color.white))
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
            view.setTypeface(view.typeface, Typeface.BOLD)
            val padding = MathUtils.dpToPx(view.resources, 8.0f)
            view.setPadding(padding, padding, padding, padding)
            view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.black_semi))
            headerView = view
        }
        
        val currentList = adapter.currentList
        val item = currentList[position] as DataItem
        if (item is DataItem.DateHeader) {
            headerView?.text = dateFormat.format(Date(item.timestamp))
        }
        
        return headerView!!
    }
    
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        if (parent.childCount == 0 || adapter.getCurrentList().isEmpty()) {
            return
        }
        val topChild = parent.getChildAt(0) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return
        }
        
        val headerPosition = this.findHeaderPosition(topChildPosition)
        if (headerPosition == RecyclerView.NO_POSITION) {
            return
        }
        
        // A header row still on screen with its bottom below the top edge is visible itself, so no
        // overlay is drawn.
        val layoutManager = parent.layoutManager
        val headerView = layoutManager?.findViewByPosition(headerPosition)
        if (headerView != null && headerView.bottom > 0) {
            return
        }
        
        val header = obtainHeaderView(parent, headerPosition)
        this.measureAndLayoutHeader(parent, header)
        
        val nextHeaderPosition = findNextHeaderPosition(headerPosition + 1)
        val nextHeaderView: View? = if (nextHeaderPosition != RecyclerView.NO_POSITION) {
            layoutManager?.findViewByPosition(nextHeaderPosition)
        } else {
            null
        }
        
        // Example: a header height of 40 and a next header top of 25 give an offset of -15, so the
        // overlay is drawn 15 pixels above the top; once the next header's top is 40 or more, the
        // offset is 0.
        val offsetY = if (nextHeaderView != null) {
            val nextHeaderTop = nextHeaderView.top
            val headerHeight = header.height
            if (nextHeaderTop < headerHeight) nextHeaderTop - headerHeight else 0
        } else {
            0
        }
        
        // Saving and restoring keeps the translation from affecting later drawing on the shared
        // canvas.
        c.save()
        c.translate(0f, offsetY.toFloat())
        header.draw(c)
        c.restore()
    }
    
}

/*
 * Splits spacing between neighbouring grid columns so that every column loses the same width. With
 * reverseLayout, the outer edges and the first row's top get spacing and every item gets bottom
 * spacing. Otherwise the outer edges get none and every row but the first gets top spacing.
 */
package com.mibelio.litchipilot.media.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val reverseLayout: Boolean
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // Column and row come from the grid's span lookup, where a full-width header starts a row
        // of its own.
        val lookup = (parent.layoutManager as? GridLayoutManager)?.spanSizeLookup?.takeIf { position >= 0 }
        val column = lookup?.getSpanIndex(position, spanCount) ?: (position % spanCount)
        val firstRow = (lookup?.getSpanGroupIndex(position, spanCount) ?: (position / spanCount)) == 0
        
        if (reverseLayout) {
            // Example with spanCount 3 and spacing 30: the columns get left/right insets of 30/10,
            // 20/20 and 10/30, so inner gaps are 30 and each column loses 40.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (firstRow) { // top edge
                outRect.top = spacing
            }
            outRect.bottom = spacing // item bottom
        } else {
            // With the same numbers the columns get 0/20, 10/10 and 20/0, so inner gaps are 30 and
            // there is no outer margin.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (!firstRow) {
                outRect.top = spacing // item top
            }
        }
    }
}

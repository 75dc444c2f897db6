/*
 * Tells the recyclerview-selection library which item sits under a touch point. The child view at
 * the event's coordinates is mapped to its view holder, and gallery item and date header holders
 * supply their own details. A touch on empty space or on any other holder gets one shared
 * EmptyItemDetails instance.
 */
package com.mibelio.litchipilot.media.view

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import com.mibelio.litchipilot.media.model.LitchiMediaFileGalleryAdapter

class GalleryItemDetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<Long>() {
    
    companion object
    
    /**
     * Gives a fixed key and position for touches that hit no selectable item.
     */
    class EmptyItemDetails : ItemDetails<Long>() {
        override fun getSelectionKey(): Long {
            return 10000L
        }
        
        override fun getPosition(): Int {
            return 10000
        }
    }
    
    private val emptyDetails: ItemDetails<Long> = EmptyItemDetails()
    
    override fun getItemDetails(e: MotionEvent): ItemDetails<Long>? {
        val view = recyclerView.findChildViewUnder(e.x, e.y)
            ?: return emptyDetails
        val viewHolder = recyclerView.getChildViewHolder(view)
        return when (viewHolder) {
            is LitchiMediaFileGalleryAdapter.LitchiMediaFileGalleryViewHolder -> {
                viewHolder.getItemDetails()
            }
            is LitchiMediaFileGalleryAdapter.DateHeaderViewHolder -> {
                viewHolder.getItemDetails()
            }
            else -> {
                emptyDetails
            }
        }
    }
}

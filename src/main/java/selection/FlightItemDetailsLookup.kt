package selection

import adapter.FlightListAdapter
import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView

/** Finds the flight chooser's item under a touch. */
class FlightItemDetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<String>() {
    override fun getItemDetails(e: MotionEvent): ItemDetails<String>? {
        val view = recyclerView.findChildViewUnder(e.x, e.y) ?: return null
        val holder = recyclerView.getChildViewHolder(view) as FlightListAdapter.ViewHolder
        return holder.getItemDetails(recyclerView.adapter as FlightListAdapter)
    }
}

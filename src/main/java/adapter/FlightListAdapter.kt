/*
 * Feeds a RecyclerView from submitted ListItem lists, letting DiffUtil match rows by id and redraw
 * a row when its item no longer equals the old one. The same string id is the selection key.
 * setSelectionTracker must be called before any cell can show as selected. getItemKey and
 * getPosition translate between keys and positions for the selection library, and each ViewHolder
 * builds the item details the tracker asks for.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.mibelio.litchifordji.R
import com.mibelio.litchipilot.ui.viewmodel.ListItem

/**
 * The flight chooser's grid: one cell per folder or flight (icon, name, and the folder's item count
 * or the flight's date); selected cells are highlighted.
 */
class FlightListAdapter : ListAdapter<ListItem, FlightListAdapter.ViewHolder>(DIFF) {
    /**
     * Null until setSelectionTracker is called; while it is null, no cell is activated.
     */
    private var selectionTracker: SelectionTracker<String>? = null

    fun setSelectionTracker(tracker: SelectionTracker<String>) {
        selectionTracker = tracker
    }

    fun getItemKey(position: Int): String = getItem(position).id

    /**
     * Scans the current list front to back and returns -1 when no item has the key.
     */
    fun getPosition(key: String): Int = currentList.indexOfFirst { it.id == key }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.flight_list_item, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.icon.setImageResource(if (item.isFolder) R.drawable.ic_folder else R.drawable.ic_flight)
        holder.name.text = item.name
        holder.info.text = if (item.isFolder)
            // A folder shows its pluralised item count, e.g. 3 picks the plural form and fills in
            // 3; a flight shows its relative date instead.
            holder.itemView.resources.getQuantityString(R.plurals.items_count, item.subItemsCount, item.subItemsCount)
        else item.dateRelative
        // The == true comparison turns a missing tracker into not activated.
        holder.itemView.isActivated = selectionTracker?.isSelected(item.id) == true
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.flight_item_icon)
        val name: TextView = view.findViewById(R.id.flight_item_name)
        val info: TextView = view.findViewById(R.id.flight_item_info)

        fun getItemDetails(adapter: FlightListAdapter) = object : ItemDetailsLookup.ItemDetails<String>() {
            // bindingAdapterPosition is read at call time, so it follows the item if it moved
            // after binding.
            override fun getPosition() = bindingAdapterPosition
            override fun getSelectionKey() = adapter.getItemKey(bindingAdapterPosition)
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<ListItem>() {
            // Same id means the same row, so DiffUtil reports a move or change instead of a
            // removal and insertion; contents are compared with ListItem's equals.
            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem == newItem
        }
    }
}

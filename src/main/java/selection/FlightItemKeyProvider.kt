package selection

import adapter.FlightListAdapter
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.widget.RecyclerView

/** The flight chooser's selection keys: the items' local ids. */
class FlightItemKeyProvider(private val adapter: FlightListAdapter) : ItemKeyProvider<String>(SCOPE_MAPPED) {
    override fun getKey(position: Int): String = adapter.getItemKey(position)

    override fun getPosition(key: String): Int = adapter.getPosition(key).takeIf { it >= 0 } ?: RecyclerView.NO_POSITION
}

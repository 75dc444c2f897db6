package flightlist;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Finds the pre-flight report's waypoint under a touch. lockedPosition is a position that can't be
 * selected (-1: none).
 */
public class WaypointDetailsLookup extends ItemDetailsLookup<Long> {
    public static Long lockedPosition = -1L;

    private final RecyclerView recyclerView;

    public WaypointDetailsLookup(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public ItemDetails<Long> getItemDetails(MotionEvent e) {
        View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (view == null) {
            return null;
        }
        return ((WaypointAdapter.ViewHolder) recyclerView.getChildViewHolder(view)).getItemDetails();
    }
}

/*
 * Shows waypoints as numbered cells in a RecyclerView and highlights the ones its SelectionTracker
 * marks as selected. Stable ids equal adapter positions, and each ViewHolder's ItemDetails returns
 * that same id as the selection key, so tracker keys and positions are the same numbers;
 * WaypointDetailsLookup uses these details to map a touch to a key. The tracker is set after
 * construction, and until then no row is highlighted.
 */
package flightlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelio.litchifordji.R;

import java.util.ArrayList;

import dji.common.mission.waypoint.Waypoint;

/**
 * The pre-flight report's row of waypoints, numbered from 1; the selected one (where the mission
 * starts) is highlighted. Item ids are the positions, as the report's selection keys need.
 */
public class WaypointAdapter extends RecyclerView.Adapter<WaypointAdapter.ViewHolder> {
    /**
     * This is the caller's list, not a copy; the row count follows it, but changes to it still
     * need notify calls to show.
     */
    private final ArrayList<Waypoint> waypoints;
    private final Context context;
    private SelectionTracker<Long> selectionTracker;

    public WaypointAdapter(ArrayList<Waypoint> waypoints, Context context) {
        this.waypoints = waypoints;
        this.context = context;
        // Stable ids let the selection library key items by getItemId; they have to be set before
        // the adapter is attached to a RecyclerView.
        setHasStableIds(true);
    }

    public void setSelectionTracker(SelectionTracker<Long> selectionTracker) {
        this.selectionTracker = selectionTracker;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.waypoint_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        // Position 0 shows "1".
        text.setText(String.valueOf(position + 1));
        // The key checked is the position as a long, the same value getItemId and getSelectionKey
        // produce.
        boolean selected = selectionTracker != null && selectionTracker.isSelected((long) position);
        // Both branches set a background, so a recycled view that was highlighted loses the
        // highlight when it is bound to an unselected row.
        text.setBackgroundColor(selected ? Color.rgb(61, 90, 254) : Color.TRANSPARENT);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so inserting an item shifts the ids of every item after it.
        return position;
    }

    @Override
    public int getItemCount() {
        return waypoints.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }

        ItemDetailsLookup.ItemDetails<Long> getItemDetails() {
            return new ItemDetailsLookup.ItemDetails<Long>() {
                @Override
                public int getPosition() {
                    // This can be RecyclerView.NO_POSITION (−1) while an adapter update is waiting
                    // for layout.
                    return getAdapterPosition();
                }

                @Override
                public Long getSelectionKey() {
                    // The holder's item id is the adapter's stable id, which is the position here.
                    return getItemId();
                }
            };
        }
    }
}

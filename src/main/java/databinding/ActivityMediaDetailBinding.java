/*
 * Inflates activity_media_detail with no parent and keeps its root and three child views found by
 * id, so the activity can set its content from getRoot() and reach those views directly.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelio.litchifordji.R;

/**
 * View binding of layout activity_media_detail (written by hand: no view-binding generator runs
 * here).
 */
public final class ActivityMediaDetailBinding {
    private final CoordinatorLayout root;
    public final Toolbar toolbar;
    public final RecyclerView media;
    public final View groupStrip;

    private ActivityMediaDetailBinding(CoordinatorLayout root) {
        this.root = root;
        // findViewById searches the whole tree under root and returns null for an id the layout
        // lacks, so these fields can be null.
        toolbar = root.findViewById(R.id.toolbar);
        media = root.findViewById(R.id.media);
        groupStrip = root.findViewById(R.id.group_strip);
    }

    public CoordinatorLayout getRoot() {
        return root;
    }

    public static ActivityMediaDetailBinding inflate(LayoutInflater inflater) {
        // The cast requires the layout's root element to be a CoordinatorLayout; any other root
        // throws ClassCastException.
        return new ActivityMediaDetailBinding((CoordinatorLayout) inflater.inflate(R.layout.activity_media_detail, null, false));
    }
}

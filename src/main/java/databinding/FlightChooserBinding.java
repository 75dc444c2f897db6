/*
 * Inflates flight_chooser on its own and exposes the navigation bar, list, pull-to-refresh
 * container, loading view and result-count text by id. The constructor is private, so inflate is
 * the only way to get an instance, and every lookup happens once, right after inflation.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mibelio.litchifordji.R;

/**
 * View binding of layout flight_chooser (written by hand: no view-binding generator runs here).
 */
public final class FlightChooserBinding {
    private final CoordinatorLayout root;
    public final BottomNavigationView bottomNav;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefresh;
    public final View loadingIndicator;
    public final TextView resultCountText;

    private FlightChooserBinding(CoordinatorLayout root) {
        this.root = root;
        // Each lookup searches the whole inflated tree; an id missing from the layout leaves its
        // field null rather than failing here.
        bottomNav = root.findViewById(R.id.bottom_nav);
        recyclerView = root.findViewById(R.id.recycler_view);
        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        loadingIndicator = root.findViewById(R.id.loading_indicator);
        resultCountText = root.findViewById(R.id.result_count_text);
    }

    public CoordinatorLayout getRoot() {
        return root;
    }

    public static FlightChooserBinding inflate(LayoutInflater inflater) {
        // Because the parent is null and attachToRoot is false, the root is not attached to
        // anything and is returned as is, and the cast fails unless it is a CoordinatorLayout.
        return new FlightChooserBinding((CoordinatorLayout) inflater.inflate(R.layout.flight_chooser, null, false));
    }
}

/*
 * Keys are stable item ids, found for any position by scanning the whole adapter, unlike the
 * library's provider, which knows only attached rows.
 */
package androidx.recyclerview.selection;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for androidx.recyclerview:recyclerview-selection's StableIdKeyProvider (the library is
 * not served by the registry here): the keys are the adapter's stable item ids.
 */
public final class StableIdKeyProvider extends ItemKeyProvider<Long> {
    private final RecyclerView recyclerView;

    public StableIdKeyProvider(RecyclerView recyclerView) {
        super(SCOPE_MAPPED);
        this.recyclerView = recyclerView;
    }

    @Nullable
    @Override
    public Long getKey(int position) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return null;
        }
        return adapter.getItemId(position);
    }

    @Override
    public int getPosition(Long key) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null && key != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItemId(i) == key) {
                    return i;
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }
}

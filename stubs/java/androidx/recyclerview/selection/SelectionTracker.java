package androidx.recyclerview.selection;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.recyclerview:recyclerview-selection's SelectionTracker (the library is not
 * served by the registry here). It keeps the selected keys and tells its observers after each
 * change; each key whose state changes has its row refreshed (notifyItemChanged at the position
 * the ItemKeyProvider gives). The predicate is asked before a key's state changes; with
 * canSelectMultiple false a new selection replaces the old one.
 *
 * Touches on the RecyclerView (through an OnItemTouchListener and a GestureDetector): the item
 * under the finger comes from the ItemDetailsLookup, its key from its ItemDetails. A long press
 * selects the item; while something is selected a tap toggles the item; with nothing selected a
 * tap goes to the OnItemActivatedListener. The rest of a gesture whose long press selected is the
 * tracker's (the item gets no click). The selection is saved into and restored from the
 * activity's state Bundle under the tracker's id.
 */
public class SelectionTracker<K> {
    private static final String STATE_PREFIX = "androidx.recyclerview.selection:";

    private final String selectionId;
    private final RecyclerView recyclerView;
    private final ItemKeyProvider<K> keyProvider;
    private final ItemDetailsLookup<K> detailsLookup;
    private final StorageStrategy<K> storage;
    private final SelectionPredicate<K> predicate;
    private final OnItemActivatedListener<K> activatedListener;
    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();
    private boolean longPressed;

    SelectionTracker(Builder<K> builder) {
        selectionId = builder.selectionId;
        recyclerView = builder.recyclerView;
        keyProvider = builder.keyProvider;
        detailsLookup = builder.detailsLookup;
        storage = builder.storage;
        predicate = builder.predicate;
        activatedListener = builder.activatedListener;

        final GestureDetector gestures = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return onTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
                if (details != null && details.getSelectionKey() != null
                        && predicate.canSetStateAtPosition(details.getPosition(), true)) {
                    select(details.getSelectionKey());
                    longPressed = true;
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    longPressed = false;
                }
                gestures.onTouchEvent(e);
                // the rest of a gesture that selected by a long press is the tracker's: no click
                return longPressed;
            }
        });
    }

    private boolean onTap(MotionEvent e) {
        ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
        if (details == null || details.getSelectionKey() == null) {
            return false;
        }
        K key = details.getSelectionKey();
        if (hasSelection()) {
            boolean nextState = !isSelected(key);
            if (!predicate.canSetStateAtPosition(details.getPosition(), nextState)) {
                return false;
            }
            return nextState ? select(key) : deselect(key);
        }
        return activatedListener != null && activatedListener.onItemActivated(details, e);
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    /** The live selection. */
    public Selection<K> getSelection() {
        return selection;
    }

    public boolean isSelected(K key) {
        return key != null && selection.contains(key);
    }

    public boolean select(K key) {
        if (selection.contains(key) || !predicate.canSetStateForKey(key, true)) {
            return false;
        }
        if (!predicate.canSelectMultiple()) {
            for (K old : new ArrayList<>(selection.keys)) {
                selection.keys.remove(old);
                refreshRow(old);
            }
        }
        selection.keys.add(key);
        refreshRow(key);
        notifySelectionChanged();
        return true;
    }

    public boolean deselect(K key) {
        if (!selection.contains(key) || !predicate.canSetStateForKey(key, false)) {
            return false;
        }
        selection.keys.remove(key);
        refreshRow(key);
        notifySelectionChanged();
        return true;
    }

    public boolean setItemsSelected(Iterable<K> keys, boolean selected) {
        boolean changed = false;
        for (K key : keys) {
            if (selection.contains(key) == selected || !predicate.canSetStateForKey(key, selected)) {
                continue;
            }
            if (selected) {
                selection.keys.add(key);
            } else {
                selection.keys.remove(key);
            }
            refreshRow(key);
            changed = true;
        }
        if (changed) {
            notifySelectionChanged();
        }
        return changed;
    }

    public boolean clearSelection() {
        if (!hasSelection()) {
            return false;
        }
        for (K key : new ArrayList<>(selection.keys)) {
            selection.keys.remove(key);
            refreshRow(key);
        }
        notifySelectionChanged();
        return true;
    }

    public void onSaveInstanceState(Bundle state) {
        state.putBundle(STATE_PREFIX + selectionId, storage.asBundle(selection));
    }

    public void onRestoreInstanceState(Bundle state) {
        Bundle saved = state != null ? state.getBundle(STATE_PREFIX + selectionId) : null;
        if (saved == null) {
            return;
        }
        boolean changed = false;
        for (K key : storage.asKeys(saved)) {
            if (selection.keys.add(key)) {
                refreshRow(key);
                changed = true;
            }
        }
        if (changed) {
            notifySelectionChanged();
        }
    }

    private void refreshRow(K key) {
        int position = keyProvider.getPosition(key);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null && position != RecyclerView.NO_POSITION) {
            adapter.notifyItemChanged(position);
        }
    }

    private void notifySelectionChanged() {
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onSelectionChanged();
        }
    }

    /** Told after each change of the selection. */
    public abstract static class SelectionObserver<K> {
        public void onSelectionChanged() {
        }
    }

    /** Decides which keys and positions may change state, and whether several may be selected. */
    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(K key, boolean nextState);

        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public static final class Builder<K> {
        private final String selectionId;
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private final StorageStrategy<K> storage;
        private SelectionPredicate<K> predicate = new SelectionPredicate<K>() {
            @Override
            public boolean canSetStateForKey(K key, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSetStateAtPosition(int position, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSelectMultiple() {
                return true;
            }
        };
        private OnItemActivatedListener<K> activatedListener;

        public Builder(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                       ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage) {
            this.selectionId = selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
            this.storage = storage;
        }

        public Builder<K> withSelectionPredicate(SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder<K> withOnItemActivatedListener(OnItemActivatedListener<K> listener) {
            activatedListener = listener;
            return this;
        }

        public SelectionTracker<K> build() {
            return new SelectionTracker<>(this);
        }
    }
}

// Stand-in for AndroidX recyclerview-selection (not served by the registry here): a long press
// selects an item; while anything is selected a tap toggles an item, otherwise a tap activates it.
// The adapter rebinds the items whose state changes; observers hear of every change.
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectionTracker<K> {
    private final String id;
    private final RecyclerView recyclerView;
    private final ItemKeyProvider<K> keyProvider;
    private final StorageStrategy<K> storage;
    private final SelectionPredicate<K> predicate;
    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();

    SelectionTracker(String id, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                     final ItemDetailsLookup<K> lookup, StorageStrategy<K> storage,
                     SelectionPredicate<K> predicate, final OnItemActivatedListener<K> activated) {
        this.id = id;
        this.recyclerView = recyclerView;
        this.keyProvider = keyProvider;
        this.storage = storage;
        this.predicate = predicate;
        final GestureDetector gestures = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        ItemDetailsLookup.ItemDetails<K> item = lookup.getItemDetails(e);
                        if (item == null || item.getSelectionKey() == null) return false;
                        K key = item.getSelectionKey();
                        if (hasSelection()) {
                            return isSelected(key) ? deselect(key) : select(key);
                        }
                        return activated != null && activated.onItemActivated(item, e);
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        ItemDetailsLookup.ItemDetails<K> item = lookup.getItemDetails(e);
                        if (item != null && item.getSelectionKey() != null) select(item.getSelectionKey());
                    }
                });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                gestures.onTouchEvent(e);
                return false;
            }
        });
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public Selection<K> getSelection() {
        return selection;
    }

    public boolean isSelected(K key) {
        return selection.contains(key);
    }

    public boolean select(K key) {
        if (selection.contains(key) || !predicate.canSetStateForKey(key, true)) return false;
        if (!predicate.canSelectMultiple()) clearSelection();
        selection.keys.add(key);
        changed(key);
        return true;
    }

    public boolean deselect(K key) {
        if (!selection.contains(key) || !predicate.canSetStateForKey(key, false)) return false;
        selection.keys.remove(key);
        changed(key);
        return true;
    }

    public boolean clearSelection() {
        if (selection.isEmpty()) return false;
        List<K> old = new ArrayList<>(selection.keys);
        selection.keys.clear();
        for (K key : old) changed(key);
        return true;
    }

    private void changed(K key) {
        int position = keyProvider.getPosition(key);
        if (position != RecyclerView.NO_POSITION && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemChanged(position);
        }
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) observer.onSelectionChanged();
    }

    public void onSaveInstanceState(Bundle state) {
        storage.save(state, "androidx.recyclerview.selection:" + id, selection.keys);
    }

    public void onRestoreInstanceState(Bundle state) {
        for (K key : storage.restore(state, "androidx.recyclerview.selection:" + id)) select(key);
    }

    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(K key, boolean nextState);

        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public abstract static class SelectionObserver<K> {
        public void onSelectionChanged() {
        }
    }

    public static final class Builder<K> {
        private final String id;
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> lookup;
        private final StorageStrategy<K> storage;
        private OnItemActivatedListener<K> activated;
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
                return false;
            }
        };

        public Builder(String id, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                       ItemDetailsLookup<K> lookup, StorageStrategy<K> storage) {
            this.id = id;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.lookup = lookup;
            this.storage = storage;
        }

        public Builder<K> withSelectionPredicate(SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder<K> withOnItemActivatedListener(OnItemActivatedListener<K> listener) {
            this.activated = listener;
            return this;
        }

        public SelectionTracker<K> build() {
            return new SelectionTracker<>(id, recyclerView, keyProvider, lookup, storage, predicate, activated);
        }
    }
}

package androidx.recyclerview.selection;

import android.view.MotionEvent;

import androidx.annotation.Nullable;

/**
 * Stand-in for androidx.recyclerview:recyclerview-selection's ItemDetailsLookup (the library is
 * not served by the registry here): the app's lookup tells the tracker which item a touch event
 * is over.
 */
public abstract class ItemDetailsLookup<K> {
    @Nullable
    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    /** An item's adapter position and selection key. */
    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        @Nullable
        public abstract K getSelectionKey();
    }
}

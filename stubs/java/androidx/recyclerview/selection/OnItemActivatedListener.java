package androidx.recyclerview.selection;

import android.view.MotionEvent;

/**
 * Stand-in for androidx.recyclerview:recyclerview-selection's OnItemActivatedListener (the library
 * is not served by the registry here): a tap on an item while nothing is selected.
 */
public interface OnItemActivatedListener<K> {
    boolean onItemActivated(ItemDetailsLookup.ItemDetails<K> item, MotionEvent e);
}

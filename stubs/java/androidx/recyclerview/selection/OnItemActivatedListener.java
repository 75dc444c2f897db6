// Stand-in for AndroidX recyclerview-selection (not served by the registry here): called when an
// item is tapped while nothing is selected.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

public interface OnItemActivatedListener<K> {
    boolean onItemActivated(ItemDetailsLookup.ItemDetails<K> item, MotionEvent e);
}

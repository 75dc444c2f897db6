package androidx.recyclerview.selection;

import androidx.annotation.Nullable;

/**
 * Stand-in for androidx.recyclerview:recyclerview-selection's ItemKeyProvider (the library is not
 * served by the registry here): maps adapter positions to selection keys and back; the tracker
 * uses it to find the rows to refresh when a key's state changes.
 */
public abstract class ItemKeyProvider<K> {
    /** Keys for every item in the adapter. */
    public static final int SCOPE_MAPPED = 0;
    /** Keys only for the items on screen. */
    public static final int SCOPE_CACHED = 1;

    /** scope: SCOPE_MAPPED or SCOPE_CACHED; this tracker asks for any position either way. */
    protected ItemKeyProvider(int scope) {
    }

    @Nullable
    public abstract K getKey(int position);

    /** The key's adapter position, or RecyclerView.NO_POSITION. */
    public abstract int getPosition(K key);
}

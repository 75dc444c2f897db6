/*
 * Writes a selection's keys into one "keys" entry of a new Bundle, as a long array or a string
 * list, and reads them back in order, empty when absent.
 */
package androidx.recyclerview.selection;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.recyclerview:recyclerview-selection's StorageStrategy (the library is not
 * served by the registry here): writes a selection's keys into a Bundle and reads them back.
 */
public abstract class StorageStrategy<K> {
    private static final String KEYS = "keys";

    abstract Bundle asBundle(Selection<K> selection);

    abstract List<K> asKeys(Bundle state);

    public static StorageStrategy<Long> createLongStorage() {
        return new StorageStrategy<Long>() {
            @Override
            Bundle asBundle(Selection<Long> selection) {
                long[] keys = new long[selection.size()];
                int i = 0;
                for (Long key : selection) {
                    keys[i++] = key;
                }
                Bundle state = new Bundle();
                state.putLongArray(KEYS, keys);
                return state;
            }

            @Override
            List<Long> asKeys(Bundle state) {
                List<Long> keys = new ArrayList<>();
                long[] saved = state.getLongArray(KEYS);
                if (saved != null) {
                    for (long key : saved) {
                        keys.add(key);
                    }
                }
                return keys;
            }
        };
    }

    public static StorageStrategy<String> createStringStorage() {
        return new StorageStrategy<String>() {
            @Override
            Bundle asBundle(Selection<String> selection) {
                Bundle state = new Bundle();
                state.putStringArrayList(KEYS, new ArrayList<>(selection.keys));
                return state;
            }

            @Override
            List<String> asKeys(Bundle state) {
                ArrayList<String> saved = state.getStringArrayList(KEYS);
                return saved != null ? saved : new ArrayList<>();
            }
        };
    }
}

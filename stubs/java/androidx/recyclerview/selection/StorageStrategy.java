// Stand-in for AndroidX recyclerview-selection (not served by the registry here): keeps a
// selection of String keys in a Bundle.
package androidx.recyclerview.selection;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StorageStrategy<K> {
    private StorageStrategy() {
    }

    public static StorageStrategy<String> createStringStorage() {
        return new StorageStrategy<>();
    }

    void save(Bundle state, String name, Collection<K> keys) {
        ArrayList<String> list = new ArrayList<>();
        for (K key : keys) list.add((String) key);
        state.putStringArrayList(name, list);
    }

    @SuppressWarnings("unchecked")
    List<K> restore(Bundle state, String name) {
        ArrayList<String> list = state.getStringArrayList(name);
        return list == null ? new ArrayList<>() : (List<K>) list;
    }
}

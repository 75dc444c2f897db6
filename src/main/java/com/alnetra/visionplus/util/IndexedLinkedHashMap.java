/*
 * Adds 1-based positional access to a LinkedHashMap: each key gets an index equal to its place in
 * the entry order, kept in two mirror maps, one from index to key and one from key to index. put
 * gives a new key the next index, and remove shifts every later index down by one. insertAt
 * rebuilds the entry order and then all the indexes through reindex.
 */
package com.alnetra.visionplus.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// This class is used in order to be able to access map entries by index.
public class IndexedLinkedHashMap<K,V> extends LinkedHashMap<K,V> {
    private SparseArray<K> mIndexToKeyMap;
    private LinkedHashMap<K, Integer> mKeyToIndexMap;
    /**
     * One more than the highest index in use, so it equals size + 1 while the indexes are in step.
     */
    private Integer mNext;
    /**
     * True only inside insertAt, where put and remove skip index upkeep while entries are
     * reshuffled.
     */
    private boolean mSkipIndexing;

    public IndexedLinkedHashMap() {
        super();
        mIndexToKeyMap = new SparseArray<K>();
        mKeyToIndexMap = new LinkedHashMap<K, Integer>();
        mNext = 1;
        mSkipIndexing = false;
    }

    /**
     * Returns null both for an unused index and for a key whose value is null.
     */
    public V getValueByIndex(int position) {
        K key = mIndexToKeyMap.get(position);
        if (key == null) {
            return null;
        }
        return get(key);
    }

    public Integer getIndexOfKey(Object key) {
        return mKeyToIndexMap.get(key);
    }

    @Override
    public void clear() {
        mIndexToKeyMap.clear();
        mKeyToIndexMap.clear();
        mNext = 1;
        super.clear();
    }

    public Object getKeyByIndex(int position) {
        return mIndexToKeyMap.get(position);
    }

    /**
     * atIndex counts, from 0, the entries kept in front, while indexes start at 1. With keys A, B,
     * C, insertAt(1, X, v) removes B and C, puts X, then puts B and C back, and reindex gives A 1,
     * X 2, B 3, C 4.
     */
    public void insertAt(int atIndex, Object newKey, Object newValue) {
        List<Map.Entry<K,V>> later = new ArrayList<>();
        int index = 0;
        for (Map.Entry<K,V> entry: entrySet()) {
            if (index < atIndex) {
                index++;
                continue;
            }
            later.add(entry);
            index++;
        }
        mSkipIndexing = true;
        for (int i = 0; i < later.size(); i++) {
            remove(later.get(i).getKey());
        }
        put((K)newKey, (V)newValue);
        for (int i =0; i<later.size(); i++) {
            put(later.get(i).getKey(), later.get(i).getValue());
        }
        mSkipIndexing = false;

        reindex();
    }

    /**
     * Rebuilds both maps from the current entry order, numbering from 1.
     */
    public void reindex() {
        mIndexToKeyMap.clear();
        mKeyToIndexMap.clear();
        mNext = 1;
        for(Map.Entry<K,V> entry: entrySet()) {
            mIndexToKeyMap.append(mNext, entry.getKey());
            mKeyToIndexMap.put(entry.getKey(), mNext);
            mNext++;
        }
    }

    @Override
    public V put(K key, V value) {
        // A key already in the map keeps its index, as it keeps its place in the entry order.
        if (!mSkipIndexing && !containsKey(key)) {
            mIndexToKeyMap.append(mNext, key);
            mKeyToIndexMap.put(key, mNext);
            mNext++;
        }
        return super.put(key, value);
    }

    @Override
    public V remove(Object key) {
        if (!mSkipIndexing) {
            // The removed key loses its index; a key not in the map changes no index.
            Integer index = mKeyToIndexMap.remove(key);
            if (index == null) {
                return super.remove(key);
            }

            // Example: with A 1, B 2, C 3, removing B drops mNext from 4 to 3, and the loop moves
            // C from index 3 to 2.
            mNext--;
            for (int i = index; i < mNext; i++) {
                K nextKey = mIndexToKeyMap.get(i + 1);
                mIndexToKeyMap.remove(i + 1);
                mKeyToIndexMap.remove(nextKey);

                mIndexToKeyMap.append(i, nextKey);
                mKeyToIndexMap.put(nextKey, i);
            }
            // The last index is free now, also when the removed key held it.
            mIndexToKeyMap.remove(mNext);
        }

        return super.remove(key);
    }
}

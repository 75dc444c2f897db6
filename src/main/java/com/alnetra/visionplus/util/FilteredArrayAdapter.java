package com.alnetra.visionplus.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Arrays;
import java.util.List;

// Wraps an ArrayAdapter that leaves out the entries at the indexes in excludeIndexes
public class FilteredArrayAdapter{
    public ArrayAdapter adapter;
    /**
     * indexMap[filtered position] holds the original index. With 5 objects and excludes {1, 3} it
     * is [0, 2, 4].
     */
    private final int[] indexMap;

    public FilteredArrayAdapter(Context context, int textViewResourceId, String[] objects, Integer[] excludeIndexes) {
        // excludeIndexes must be distinct and within objects, or the sizes will not match the kept
        // entries.
        indexMap = new int[objects.length - excludeIndexes.length];
        String[] strings = new String[objects.length - excludeIndexes.length];
        int pos = 0;
        List excludes = Arrays.asList(excludeIndexes);
        for (int i=0; i<objects.length; i++) {
            if (!excludes.contains(i)) {
                strings[pos] = objects[i];
                indexMap[pos] = i;
                pos++;
            }
        }

        adapter = new ArrayAdapter<String>(context, textViewResourceId, strings) {
            @Override
            public long getItemId(int position) {
                // Item ids are original indexes, so selection callbacks report unfiltered
                // positions.
                return FilteredArrayAdapter.this.indexMap[position];
            }
        };
    }

    // If the control's selection is set using an absolute index, it needs to be converted to a filtered index
    public int toFilteredPosition(int originalPosition) {
        for (int i=0; i<indexMap.length; i++) {
            if (indexMap[i] == originalPosition) {
                return i;
            }
        }

        // An excluded or unknown index falls back to the first item.
        return 0;
    }
}

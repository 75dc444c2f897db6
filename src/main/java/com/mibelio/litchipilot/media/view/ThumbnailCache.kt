/*
 * Holds thumbnail bitmaps keyed by string, with the LRU limit counted in kilobytes of pixel data;
 * removing an entry triggers no extra work.
 */
package com.mibelio.litchipilot.media.view

import android.graphics.Bitmap
import android.util.LruCache

/**
 * A [LruCache] of bitmaps with size in kb
 */
class ThumbnailCache(maxSizeKb: Int) : LruCache<String, Bitmap>(maxSizeKb) {

    override fun entryRemoved(evicted: Boolean, key: String?, oldValue: Bitmap?, newValue: Bitmap?) {
        onEntryEvicted(evicted, key, oldValue, newValue)
    }

    override fun sizeOf(key: String, value: Bitmap): Int {
        return bitmapSizeKb(key, value)
    }

    protected fun onEntryEvicted(@Suppress("UNUSED_PARAMETER") evicted: Boolean, @Suppress("UNUSED_PARAMETER") key: String?, @Suppress("UNUSED_PARAMETER") oldValue: Bitmap?, @Suppress("UNUSED_PARAMETER") newValue: Bitmap?) {
        // no-op
    }

    /**
     * Integer division rounds down, so a 160x120 ARGB_8888 bitmap of 76800 bytes counts as 75, and
     * any bitmap under 1024 bytes counts as 0.
     */
    protected fun bitmapSizeKb(@Suppress("UNUSED_PARAMETER") key: String, value: Bitmap): Int {
        return value.byteCount / 1024
    }
}

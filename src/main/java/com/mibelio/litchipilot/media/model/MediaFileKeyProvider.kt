/*
 * Maps list positions to DataItem ids and back for RecyclerView selection, reading the gallery
 * adapter's current list on every call.
 */
package com.mibelio.litchipilot.media.model

import androidx.recyclerview.selection.ItemKeyProvider

class MediaFileKeyProvider(private val adapter: LitchiMediaFileGalleryAdapter)
    : ItemKeyProvider<Long>(ItemKeyProvider.SCOPE_MAPPED) {
    override fun getKey(position: Int): Long? =
        adapter.currentList[position].itemId
    override fun getPosition(key: Long): Int =
        adapter.currentList.indexOfFirst { it.itemId == key }
}

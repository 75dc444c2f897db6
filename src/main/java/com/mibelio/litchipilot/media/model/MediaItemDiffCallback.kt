/*
 * Tells DiffUtil when two gallery rows are the same row and when a row needs rebinding. Rows are
 * matched only by itemId. For contents, headers compare their timestamp. Media items compare the
 * id, the thumbnail, the number of sub-medias, and the first sub-media's id and thumbnail.
 */
package com.mibelio.litchipilot.media.model

import androidx.recyclerview.widget.DiffUtil

object MediaItemDiffCallback : DiffUtil.ItemCallback<DataItem>() {
    override fun areItemsTheSame(oldItem: DataItem, newItem: DataItem): Boolean =
        oldItem.itemId == newItem.itemId

    override fun areContentsTheSame(oldItem: DataItem, newItem: DataItem): Boolean {
        // If a row changes type between the old and new lists, the contents always differ.
        return when (oldItem) {
            is DataItem.DateHeader -> { // For headers, compare content
                newItem is DataItem.DateHeader && oldItem.timestamp == newItem.timestamp
            }
            is DataItem.MediaFileItem -> { // For media items, compare content
                newItem is DataItem.MediaFileItem &&
                        run {
                            val oldFile = oldItem.mediaFile
                            val newFile = newItem.mediaFile
                            // Only the first sub-media is compared, so a change in a later one
                            // counts as unchanged. When neither file has sub-medias, both sides
                            // are null and compare equal.
                            val subMedia1 = oldFile.subMedias.firstOrNull()
                            val subMedia2 = newFile.subMedias.firstOrNull()
                            oldFile.id == newFile.id &&
                                    oldFile.thumbnail == newFile.thumbnail &&
                                    oldFile.subMedias.size == newFile.subMedias.size &&
                                    subMedia1?.id == subMedia2?.id &&
                                    subMedia1?.thumbnail == subMedia2?.thumbnail
                        }
            }
        }
    }
}

/*
 * Tells DiffUtil whether two MediaFile2 entries are the same item and whether their shown content
 * changed. Identity is the id alone. Content compares only the group shape, the selected sub-item
 * and the preview and original JPG files, so a change in any other field counts as unchanged.
 */
package com.mibelio.litchipilot.media.model

import androidx.recyclerview.widget.DiffUtil

import app.media.MediaFile2

object MediaFileDiffCallback : DiffUtil.ItemCallback<MediaFile2>() {
    override fun areItemsTheSame(oldItem: MediaFile2, newItem: MediaFile2): Boolean =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: MediaFile2, newItem: MediaFile2): Boolean {
        if (oldItem.id != newItem.id) return false
        if (oldItem.isGroup != newItem.isGroup) return false

        // For a group, only the selected sub-item's files are compared, so a new file on an
        // unselected sub-item is not seen as a change.
        if (oldItem.isGroup) {
            // Compare selected index
            if (oldItem.selectedMediaIndex != newItem.selectedMediaIndex) return false

            // Compare list size
            if (oldItem.subMedias.size != newItem.subMedias.size) return false

            // Compare relevant parts of selected media
            val oldSelected = oldItem.subMedias.getOrNull(oldItem.selectedMediaIndex)
            // getOrNull turns an out-of-range index into null, and two nulls compare equal below.
            val newSelected = newItem.subMedias.getOrNull(newItem.selectedMediaIndex)

            if (oldSelected?.id != newSelected?.id) return false
            if (oldSelected?.previewFile != newSelected?.previewFile) return false
            if (oldSelected?.originalJPGFile != newSelected?.originalJPGFile) return false
        } else {
            if (oldItem.previewFile != newItem.previewFile) return false
            if (oldItem.originalJPGFile != newItem.originalJPGFile) return false
        }

        // məlumatın qalanını bərabər saymaq üçün əlavə field-ləri də burada yoxlaya bilərsən

        return true
    }
}

/*
 * Represents each gallery list row as either a date header or a media file, and gives every row a
 * Long id for diffing and selection.
 */
package com.mibelio.litchipilot.media.model

import app.media.MediaFile2

sealed class DataItem {
    abstract val itemId: Long

    data class DateHeader(val timestamp: Long) : DataItem() {
        override val itemId: Long = -timestamp
    }

    data class MediaFileItem(val mediaFile: MediaFile2) : DataItem() {
        override val itemId = mediaFile.id
    }
}

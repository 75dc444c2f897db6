/*
 * Turns the DJI camera file list into MediaFile2 items, folding photos that share a positive
 * photoGroupId into one group item, and publishes the result through MediaFileStore. Items are
 * exposed as the store's LiveData. The setters look up one stored item by id and optional
 * sub-index, copy it with one changed field and put it back in the store. submitMediaFiles must
 * fill the store first, or every setter finds nothing and only logs.
 */
package com.mibelio.litchipilot.media.model

import android.graphics.Bitmap
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import app.media.ExifData
import app.media.MediaFile2
import app.media.MediaFileStore

import com.alnetra.visionplus.VisionTools
import com.mibelio.litchipilot.media.data.LitchiMediaType

import dji.common.camera.SettingsDefinitions
import dji.sdk.media.MediaFile

import xmp.XmpParser

import java.io.File

class MediaViewModel(val dataSource: MediaFileStore) : ViewModel() {
    /**
     * The id is the camera file index and groupId is the value passed in. Types other than the
     * four listed fall back to JPEG, and a SINGLE shoot photo mode is shown as NORMAL.
     */
    private fun toMediaItem(file: MediaFile, id: Long): MediaFile2 {
        val type = when (file.mediaType) {
            MediaFile.MediaType.JPEG -> LitchiMediaType.JPEG
            MediaFile.MediaType.RAW_DNG -> LitchiMediaType.RAW_DNG
            MediaFile.MediaType.MOV -> LitchiMediaType.MOV
            MediaFile.MediaType.MP4 -> LitchiMediaType.MP4
            else -> LitchiMediaType.JPEG
        }

        return MediaFile2(
            id = file.index.toLong(),
            fileName = file.fileName,
            mediaType = type,
            fileSize = file.fileSize,
            timeCreated = file.timeCreated,
            videoDuration = file.durationInSeconds,
            videoResolution =
                VisionTools.formatVideoMode(
                    file.resolution,
                    file.frameRate,
                    SettingsDefinitions.VideoFov.DEFAULT
                ).replace("\n", " "),
            videoType = file.videoFileType?.toString()?.formatLabel(),
            encodingType = file.mediaEncodeType?.toString(),
            djiShootPhotoMode = file.shootPhotoMode?.let {
                if (it == SettingsDefinitions.ShootPhotoMode.SINGLE) "NORMAL" else it.toString().formatLabel()
            },
            groupId = id
        )
    }

    /**
     * A value that prints as shoot_mode becomes SHOOT MODE.
     */
    private fun String.formatLabel(): String {
        return this.uppercase()
            .replace("_", " ")
    }

    /**
     * Orders newest first by timeCreated. PhotoGroupComparator applies the same order to built
     * items.
     */
    class TimeCreatedComparator : Comparator<MediaFile> {
        override fun compare(o1: MediaFile, o2: MediaFile): Int =
            o2.timeCreated compareTo o1.timeCreated
    }

    class PhotoGroupComparator() : Comparator<MediaFile2> {
        override fun compare(o1: MediaFile2, o2: MediaFile2): Int =
            o2.timeCreated compareTo o1.timeCreated
    }

    fun submitMediaFiles(list: List<MediaFile>) {
        val finalMedias = mutableListOf<MediaFile2>()
        // An empty list clears the store instead of setting an empty list.
        if (list.isEmpty()) {
            clearAll()
            return
        }
        // Sorting first makes each group's file list below newest first, which the reversal then
        // undoes.
        val sortedList = list.sortedWith(TimeCreatedComparator())
        val photos = sortedList.filter { it.mediaType == MediaFile.MediaType.JPEG || it.mediaType == MediaFile.MediaType.RAW_DNG }

        val groupMedias = photos
            .filter { it.photoGroupId > 0 }
        val groupMedia: Map<Int, List<MediaFile>> = groupMedias.groupBy { it.photoGroupId }

        val groupedPhotoGroupIds = groupMedia.keys

        groupMedia.forEach { e ->
            if(e.value.size > 1){
                val id = e.key.toLong()
                // group files in ascending time order
                val items = e.value.asReversed().map { toMediaItem(it, id) }
                // The oldest photo supplies the group's name, type and timeCreated, so the final
                // sort places a group by its oldest member. For photos taken at times 1, 5 and 9,
                // the group sorts at time 1.
                val snapshot = items.first()

                var totalSize = 0L
                // For three files of 4000000 bytes each, the group's fileSize becomes 12000000.
                items.forEach { subItem -> totalSize +=  subItem.fileSize.toLong() }

                // The group takes the photoGroupId as its id and groupId 0. Each sub-item keeps
                // its file index as id and the photoGroupId as groupId.
                finalMedias.add(snapshot.copy(
                    id = id,
                    fileSize = totalSize,
                    isGroup = true,
                    groupId = 0,
                    subMedias = items))
            }else {
                // A group holding a single photo is shown as a plain item with groupId 0.
                finalMedias.add(toMediaItem(e.value.first(), 0))
            }
        }

        // Every positive photoGroupId is a key of groupMedia, so this keeps only photos whose
        // photoGroupId is zero or below.
        val ungrouped = photos.filter { it.photoGroupId <= 0 || !groupedPhotoGroupIds.contains(it.photoGroupId) }

        ungrouped.forEach { file ->
            finalMedias.add(toMediaItem(file, 0))
        }

        // Every non-photo type, not just MOV and MP4, is added as one plain item.
        val others = sortedList.filter { it.mediaType != MediaFile.MediaType.JPEG && it.mediaType != MediaFile.MediaType.RAW_DNG }

        others.forEach { file ->
            finalMedias.add(toMediaItem(file, 0))
        }

        // The final order is newest first across groups, single photos and other media.
        val sorted = finalMedias.sortedWith(PhotoGroupComparator())

        if(sorted.isNotEmpty())
            dataSource.setMedias(sorted)
    }

    fun clearAll() {
        dataSource.clear()
    }

    companion object {
        private val LOG_TAG = MediaViewModel::class.java.simpleName
    }

    /**
     * Observers see the store's list, so the setters below only need to replace items in the
     * store.
     */
    val items: LiveData<List<MediaFile2>> = dataSource.medias

    /**
     * Each update copies the stored item and replaces it. If no item matches the id and subIndex,
     * the update is logged and dropped.
     */
    fun updateFileState(id: Long, subIndex: Int?, exifData: ExifData?, xmpData: XmpParser.XmpData?) {
        val media = dataSource.findMedia(id, subIndex)
        // MediaFileDiffCallback does not compare exifData, xmpData or thumbnail, so a change to
        // those alone does not count as changed content there.
        val updated = media?.copy(exifData = exifData, xmpData = xmpData)

        if(updated == null) {
            Log.d(LOG_TAG, "updated is null: "+ id)
            return
        }
        dataSource.replace(updated)
    }

    /**
     * Like each setter below, this copies one field of the matched item and replaces it. A miss is
     * logged and dropped.
     */
    fun setLocalFile(id: Long, subIndex: Int? = null, originalFile: File? = null) {
        val media = dataSource.findMedia(id, subIndex)
        val updated = media?.copy(originalJPGFile = originalFile)

        if(updated == null) {
            Log.d(LOG_TAG, "updated is null: "+ id)
            return
        }
        dataSource.replace(updated)
    }

    fun setDownloadFile(id: Long, subIndex: Int?, previewFile: File?) {
        val media = dataSource.findMedia(id, subIndex)
        val updated = media?.copy(previewFile = previewFile)

        if(updated == null) {
            Log.d(LOG_TAG, "updated is null: "+ id)
            return
        }
        dataSource.replace(updated)
    }

    fun updateIndex(id: Long, index: Int) {
        // Unlike the other setters, this passes -1 as subIndex rather than null.
        val media = dataSource.findMedia(id, -1)

        val updated = media?.copy(selectedMediaIndex = index)

        if(updated == null) {
            Log.d(LOG_TAG, "updated is null: "+ id)
            return
        }
        dataSource.replace(updated)
    }

    fun setThumbnail(id: Long, subIndex: Int? = null, bitmap: Bitmap? = null) {
        val media = dataSource.findMedia(id, subIndex)
        val updated = media?.copy(thumbnail = bitmap)

        if(updated == null) {
            Log.d(LOG_TAG, "updated is null: "+ id)
            return
        }
        dataSource.replace(updated)
    }
}

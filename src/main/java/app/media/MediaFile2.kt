/*
 * Holds one media item's metadata, optional local files and thumbnail, or a group whose members
 * sit in subMedias, with one chosen by selectedMediaIndex. Equality, hashing and printing are
 * written by hand over every constructor property, so two instances are equal only when all fields
 * match and their sub media match element for element.
 */
package app.media

import android.graphics.Bitmap
import com.mibelio.litchipilot.media.data.LitchiMediaType
import java.io.File
import xmp.XmpParser.XmpData

/**
 * MediaFileStore treats a groupId above zero as marking a member of the top-level item whose id
 * equals it, and the default 0 as a top-level item.
 */
data class MediaFile2(
    val id: Long,
    val fileName: String,
    val mediaType: LitchiMediaType = LitchiMediaType.JPEG,
    val fileSize: Long = 0,
    val timeCreated: Long = 0,
    val videoDuration: Float = 0f,
    val videoResolution: String? = null,
    val videoType: String? = null,
    val encodingType: String? = null,
    val djiShootPhotoMode: String? = null,
    var thumbnail: Bitmap? = null,
    var previewFile: File? = null,
    var originalJPGFile: File? = null,
    val isGroup: Boolean = false,
    val groupId: Long = 0L,
    val selectedMediaIndex: Int = 0,
    val subMedias: List<MediaFile2> = emptyList(),
    val exifData: ExifData? = null,
    val xmpData: XmpData? = null
) {

    /**
     * Compares fields in declaration order and returns false at the first mismatch, so it reads
     * the same fields that hashCode combines.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MediaFile2
        if (id != other.id) return false
        if (fileName != other.fileName) return false
        if (mediaType != other.mediaType) return false
        if (fileSize != other.fileSize) return false
        if (timeCreated != other.timeCreated) return false
        if (videoDuration != other.videoDuration) return false
        if (videoResolution != other.videoResolution) return false
        if (videoType != other.videoType) return false
        if (encodingType != other.encodingType) return false
        if (djiShootPhotoMode != other.djiShootPhotoMode) return false
        // thumbnail, previewFile and originalJPGFile are var yet count here and in hashCode, so
        // changing one changes the object's hash.
        if (thumbnail != other.thumbnail) return false
        if (previewFile != other.previewFile) return false
        if (originalJPGFile != other.originalJPGFile) return false
        if (isGroup != other.isGroup) return false
        if (groupId != other.groupId) return false
        if (selectedMediaIndex != other.selectedMediaIndex) return false
        // sub medias are compared element by element
        if (subMedias !== other.subMedias) {
            if (subMedias.size != other.subMedias.size) return false
            for (i in subMedias.indices) {
                if (subMedias[i] != other.subMedias[i]) return false
            }
        }
        if (exifData != other.exifData) return false
        if (xmpData != other.xmpData) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + mediaType.hashCode()
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + timeCreated.hashCode()
        result = 31 * result + videoDuration.hashCode()
        result = 31 * result + (videoResolution?.hashCode() ?: 0)
        result = 31 * result + (videoType?.hashCode() ?: 0)
        result = 31 * result + (encodingType?.hashCode() ?: 0)
        result = 31 * result + (djiShootPhotoMode?.hashCode() ?: 0)
        result = 31 * result + (thumbnail?.hashCode() ?: 0)
        result = 31 * result + (previewFile?.hashCode() ?: 0)
        result = 31 * result + (originalJPGFile?.hashCode() ?: 0)
        result = 31 * result + isGroup.hashCode()
        result = 31 * result + groupId.hashCode()
        result = 31 * result + selectedMediaIndex
        // Starts at 1 and folds members in order, e.g. hashes 5 then 7 give (1*31+5)*31+7 = 1123,
        // so reordering members changes the hash as it does equality.
        result = 31 * result + subMedias.fold(1) { acc, media -> acc * 31 + media.hashCode() }
        result = 31 * result + (exifData?.hashCode() ?: 0)
        result = 31 * result + (xmpData?.hashCode() ?: 0)
        return result
    }

    /**
     * Sub items print through their own toString, so a group's text nests its members.
     */
    override fun toString(): String {
        return "LitchiMediaFile(id=$id, fileName=$fileName, mediaType=$mediaType, fileSize=$fileSize" +
            ", timeCreated=$timeCreated, videoDuration=$videoDuration, videoResolution=$videoResolution" +
            ", videoType=$videoType, encodingType=$encodingType, djiShootPhotoMode=$djiShootPhotoMode" +
            ", thumbnail=$thumbnail, previewFile=$previewFile, originalJPGFile=$originalJPGFile" +
            ", isGroup=$isGroup, groupId=$groupId, selectedMediaIndex=$selectedMediaIndex" +
            ", subMedias=$subMedias, exifData=$exifData, xmpData=$xmpData)"
    }
}

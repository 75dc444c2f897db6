/*
 * Streams a DJI media file's bytes into a shared buffer. As soon as EXIF or XMP metadata can be
 * parsed from what has arrived, it stops the download and passes that prefix to the activity. The
 * shared BooleanRef lets the caller see that metadata was found, and it turns later chunks into
 * no-ops.
 */
package com.mibelio.litchipilot.media.view

import android.util.Log

import androidx.exifinterface.media.ExifInterface

import app.media.MediaFile2

import dji.common.error.DJIError
import dji.sdk.media.DownloadListener
import dji.sdk.media.MediaFile

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.math.roundToInt

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

import exif.ExifParser

internal class ExifDownloadListener(
    private val found: BooleanRef,
    private val buffer: ByteArrayOutputStream,
    private val preferXmp: Boolean,
    private val djiFile: MediaFile,
    private val activity: MediaDetailActivity,
    private val mediaFile: MediaFile2,
    private val index: Int?,
) : DownloadListener<String> {

    override fun onStart() {}

    override fun onProgress(current: Long, total: Long) {}

    override fun onRealtimeDataUpdate(data: ByteArray?, offset: Long, isUpdated: Boolean) {
        Log.d(tag, "onRealtimeDataUpdate with data=${data?.size}")
        // Chunks that arrive after the stop request are ignored, so the metadata is read only
        // once.
        if (found.element) return
        if (data != null) buffer.write(data)
        // The whole accumulated buffer is parsed again on each chunk, so a header that is split
        // across chunks is still found.
        val bytes = buffer.toByteArray()
        val result = if (preferXmp) ExifParser.readXmp(bytes) else ExifParser.readExif(bytes)
        if (result != null) {
            Log.d(tag, "found exif data from ${result.first} to ${result.second}")
            found.element = true
            djiFile.stopFetchingFileData { }
            Log.d(tag, "stopped fetching at ${(bytes.size * 100.0 / djiFile.fileSize).roundToInt()}%")
            // result.second is used as the end offset, so only the bytes up to it are given to
            // ExifInterface.
            activity.readExifAndXmp(
                file = mediaFile,
                index = index,
                exif = ExifInterface(
                    ByteArrayInputStream(bytes, 0, result.second),
                ),
            )
        }
    }

    override fun onRateUpdate(totalSize: Long, bytesPerSecond: Long, total: Long) {}

    override fun onSuccess(result: String?) {}
    override fun onFailure(error: DJIError?) {
        Log.d(tag, "fetchFileByteData failure: ${error?.description}")
    }
}

/*
 * Takes a thumbnail fetched from the drone and caches it on the IO dispatcher. It then posts to
 * the strip's UI thread, which attaches the bitmap to the media file and refreshes the thumbnail
 * strip. An error or a missing thumbnail ends it silently.
 */
package com.mibelio.litchipilot.media.view

import android.graphics.Bitmap

import app.media.MediaFile2

import dji.common.error.DJIError
import dji.sdk.media.MediaFile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private fun updateThumbnailAndNotify(smf: MediaFile2, bitmap: Bitmap, activity: MediaDetailActivity) {
    smf.setThumbnail(bitmap)
    activity.binding.thumbnailStrip.adapter?.notifyDataSetChanged()
}

suspend fun fetchThumbnailTask(err: DJIError?, fetchedMF: MediaFile?, activity: MediaDetailActivity, smf: MediaFile2) {
    if (err != null) return
    val bitmap = fetchedMF?.thumbnail ?: return
    withContext(Dispatchers.IO) { applyThumbnailAction(activity, smf, bitmap) }
    activity.binding.thumbnailStrip.post { updateThumbnailAndNotify(smf, bitmap, activity) }
}

/*
 * Handles a finished preview fetch. It hides the loading indicator and, only if the fetch
 * succeeded with a bitmap that is not recycled, saves that bitmap to the preview cache on
 * Dispatchers.IO. It then records the cached file in the view model under the root media id and
 * sub-media index, and refreshes the selected media.
 */
package com.mibelio.litchipilot.media.view

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import dji.common.error.DJIError
import dji.sdk.media.MediaFile
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.media.MediaFile2

class RefreshPreviewAction(
    private val activity: MediaDetailActivity,
    private val fetchErr: DJIError?,
    private val fetchMediaFile: MediaFile?,
    private val rootLMF: MediaFile2,
    private val lmfSubMediaIndex: Ref.ObjectRef<Int>,
    private val lmf: MediaFile2,
) {

    suspend fun run() {
        activity.loadingPi.visibility = View.GONE
        val fetchedPreview = fetchMediaFile?.preview
        if (fetchErr == null && fetchedPreview != null && !fetchedPreview.isRecycled) {
            var fetchedBMP: Bitmap = fetchedPreview
            fetchedBMP.config?.let{
                // A copy is made when the bitmap's config is known. If copy throws
                // IllegalStateException or returns null, the fetched bitmap itself is saved.
                val copy: Bitmap? = try {
                    fetchedBMP.copy(it, false)
                } catch (ex: IllegalStateException) { ex.printStackTrace(); null }
                if (copy != null) fetchedBMP = copy
            }
            val previewFile = withContext(Dispatchers.IO){
                SaveToPreviewCacheAction(activity, lmf, fetchedBMP).run()
            }
            activity.viewModel.setDownloadFile(rootLMF.id, lmfSubMediaIndex.element, previewFile)
            activity.refreshSelectedMediaFile()
        } else {
            Log.d(MediaDetailActivity.tag, "failed to fetch preview...")
        }
    }
}

/*
 * Handles the result of downloading an original file. On success it may record the file as a
 * group's original JPEG, refreshes the group state for JPEG and RAW_DNG files, then hands the file
 * to the callback. A null file shows a download-failed snackbar for 1000 ms instead.
 */
package com.mibelio.litchipilot.media.view

import android.util.Log

import app.media.MediaFile2

import com.mibelio.litchifordji.R
import com.mibelio.litchipilot.media.data.LitchiMediaType
import com.mibelio.litchipilot.util.Utils

import java.io.File

fun downloadOriginalAction(outFile: File?, lmf: MediaFile2, activity: MediaDetailActivity, cb: ((File, MediaFile2) -> Unit)?) {
    Log.d(tag, "got outFile=$outFile")
    if (outFile != null) {
        val updateState = lmf.mediaType == LitchiMediaType.JPEG || lmf.mediaType == LitchiMediaType.RAW_DNG
        // Only a JPEG with no original recorded yet and a positive size is stored as the original;
        // RAW_DNG only refreshes the state.
        val updateOriginal = lmf.mediaType == LitchiMediaType.JPEG && lmf.originalJPGFile == null && lmf.fileSize > 0
        Log.d(tag, "update orig check: $updateOriginal")
        if (updateOriginal) {
            // A grouped file looks up its group, passing -1; an ungrouped file stands as its own
            // group.
            val group = if (lmf.groupId > 0)
                activity.viewModel.mediaRepository.findGroupById(lmf.groupId, -1)
            else
                lmf
            group?.let { g ->
                val index = g.subMedias.indexOfFirst { it.id == lmf.id }.takeIf { it != -1 }
                // The index is null when the file is not among the group's subMedias, for example
                // when it is the group itself.
                activity.viewModel.setOriginalJpg(g.id, index, outFile)
            }
            activity.updateGroupState()
        } else if (updateState) activity.updateGroupState()
        // With a callback, the file is passed on. A downloaded file never shows the snackbar.
        if (cb != null) {
            cb(outFile, lmf)
        }
        return
    }
    Utils.makeSnackbar(
        activity,
        activity.getString(R.string.error_download_failed_try_again),
        1000,
    )?.show()
}

/*
 * Looks up a media file's preview through LitchiMediaManager.getPreviewFile, passing the activity
 * and file through and returning its nullable File.
 */
package com.mibelio.litchipilot.media.view

import com.mibelio.litchipilot.media.model.LitchiMediaManager
import java.io.File
import app.media.MediaFile2

class CachedPreviewFileLookup(private val activity: MediaDetailActivity, private val lmf: MediaFile2) {
    fun run(): File? {
        return LitchiMediaManager.getPreviewFile(activity, lmf)
    }
}

/*
 * Saves a bitmap to one media file's preview cache through LitchiMediaManager.saveToPreviewCache
 * and returns its nullable File result.
 */
package com.mibelio.litchipilot.media.view

import android.graphics.Bitmap
import com.mibelio.litchipilot.media.model.LitchiMediaManager
import java.io.File
import app.media.MediaFile2

class SaveToPreviewCacheAction(private val activity: MediaDetailActivity, private val lmf: MediaFile2, private val bmpCpy: Bitmap) {
    fun run(): File? {
        return LitchiMediaManager.saveToPreviewCache(activity, lmf, bmpCpy)
    }
}

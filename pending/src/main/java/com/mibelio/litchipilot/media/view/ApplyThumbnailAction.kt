/*
 * Saves a fetched thumbnail bitmap for a media file into the thumbnail cache through
 * LitchiMediaManager.
 */
package com.mibelio.litchipilot.media.view

import android.graphics.Bitmap

import app.media.MediaFile2

import com.mibelio.litchipilot.media.model.LitchiMediaManager

fun applyThumbnailAction(activity: MediaDetailActivity, smf: MediaFile2, bitmap: Bitmap) = LitchiMediaManager.saveToThumbCache(activity, smf, bitmap)

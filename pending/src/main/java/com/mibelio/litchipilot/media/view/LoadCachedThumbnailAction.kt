package com.mibelio.litchipilot.media.view

import android.graphics.Bitmap

import app.media.MediaFile2

import com.mibelio.litchipilot.media.model.LitchiMediaManager

/** Loads the cached thumbnail, if any. */
suspend fun loadCachedThumbnailAction(activity: MediaDetailActivity, smf: MediaFile2): Bitmap? = LitchiMediaManager.loadThumbnail(activity, smf)

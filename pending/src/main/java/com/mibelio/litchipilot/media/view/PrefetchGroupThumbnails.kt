/*
 * Fills in missing thumbnails for the sub-medias of a grouped media file. For each sub-media
 * without a thumbnail, it first tries a cached thumbnail on Dispatchers.IO and, if one is found,
 * applies it on the group list's UI thread. Otherwise it looks up the matching SDK media file by
 * its numeric id and queues a thumbnail FetchMediaTask on the current camera's scheduler, whose
 * callback continues in the activity's lifecycleScope. Sub-medias that already have a thumbnail
 * are left alone.
 */
package com.mibelio.litchipilot.media.view

import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.alnetra.visionplus.Litchi
import com.mibelio.litchipilot.media.model.LitchiMediaManager
import dji.sdk.media.FetchMediaTask
import dji.sdk.media.FetchMediaTaskContent
import dji.sdk.media.FetchMediaTaskScheduler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.media.MediaFile2

class PrefetchGroupThumbnails(private val rootMF: MediaFile2, private val activity: MediaDetailActivity) {

    suspend fun run() {
        for (subMedia in rootMF.subMedias) {
            if (subMedia.thumbnail == null) {
                //  inspect if thumb is stored in cache file
                val cachedThumb = withContext(Dispatchers.IO){ loadCachedThumbnailAction(activity, subMedia) }
                if (cachedThumb != null) {
                    Log.d(MediaDetailActivity.getTag(), "use cached thumb")
                    // The bitmap was loaded on Dispatchers.IO, so post moves applyThumbnail onto
                    // the UI thread before it touches the adapter.
                    activity.binding.groupRecyclerView.post { applyThumbnail(subMedia, cachedThumb, activity) }
                    continue
                }

                // The id is narrowed to Int for the lookup. A missing entry skips only this
                // sub-media, and the loop goes on.
                val dmf = LitchiMediaManager.getMediaFile(subMedia.id.toInt())
                if (dmf == null) {
                    Log.d(MediaDetailActivity.getTag(), "wtf DJI Media file is null?? ${subMedia.id.toInt()} ${LitchiMediaManager.getMediaFile(subMedia.id.toInt())}")
                    continue
                }

                Log.d(MediaDetailActivity.getTag(), "fetching thunb for id=${subMedia.id}: ${subMedia.fileName}")

                // The callback only logs and hands off to fetchThumbnailTask in the activity's
                // lifecycleScope, so that work is cancelled when the activity is destroyed.
                val thumbTask = FetchMediaTask(dmf, FetchMediaTaskContent.THUMBNAIL) { fetchMediaFile, fetchContent, fetchErr ->
                    Log.d(MediaDetailActivity.getTag(), "fetched thumb for " + subMedia.id+ " name="+subMedia.fileName+" err:" + fetchErr?.description)
                    activity.lifecycleScope.launch {
                        fetchThumbnailTask(fetchErr, fetchMediaFile, activity, subMedia)
                    }
                }

                dmf.let {
                    try {
                        val c = Litchi.getCurrentCamera()
                        val s = c?.getMediaManager()?.scheduler
                        // A suspended scheduler is resumed before queuing. A failed resume is only
                        // logged, and the task is still queued.
                        if (s?.state == FetchMediaTaskScheduler.FetchMediaTaskSchedulerState.SUSPENDED) {
                            s.resume { err ->
                                if (err != null) {
                                    Log.d(MediaDetailActivity.getTag(), "taskScheduler resume failed: "+err.description)
                                }
                            }
                        }
                        //  enqueue if not on the list
                        s?.pendingTasks?.let {
                            // The task is queued only when it is not already pending. If the
                            // camera or its scheduler is null, nothing is queued.
                            if (!it.contains(thumbTask)) {
                                s.moveTaskToEnd(thumbTask)
                            }
                        }
                    } catch (ex: Exception) {
                        // Any exception from the scheduler calls is printed, and the loop moves on
                        // to the next sub-media.
                        ex.printStackTrace()
                    }
                }
            } else {
                Log.d(MediaDetailActivity.getTag(), "use thumb prop")
            }
        }
    }

    companion object {
        /**
         * Sets the bitmap on the MediaFile2 and then redraws the whole group list, since the
         * item's position is not known here.
         */
        private fun applyThumbnail(mediaFile: MediaFile2, bmp: Bitmap?, activity: MediaDetailActivity) {
            mediaFile.setThumbnail(bmp)
            activity.binding.groupRecyclerView.adapter?.notifyDataSetChanged()
        }
    }
}

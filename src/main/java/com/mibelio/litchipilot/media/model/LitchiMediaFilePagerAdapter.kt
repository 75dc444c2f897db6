/*
 * Shows MediaFile2 items one per page, each as a zoomable photo. The bitmap comes from a shared
 * LruCache or is decoded on a background coroutine and then cached. The adapter keeps the
 * RecyclerView it is attached to and passes it to every view holder, so onAttachedToRecyclerView
 * has to run before any onCreateViewHolder. bind tries the original JPG, then the preview, and
 * otherwise shows a placeholder. A per-holder generation counter discards decodes that finish
 * after the holder has been rebound, and recycling a page evicts its bitmap from the cache and
 * recycles it.
 */
package com.mibelio.litchipilot.media.model

import photo.PhotoAttacher
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.util.LruCache
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.media.MediaFile2
import com.mibelio.litchifordji.R
import com.mibelio.litchipilot.media.data.LitchiMediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class LitchiMediaFilePagerAdapter(
    private val onTap: () -> Unit,
    private val onPhotoScaleChanged: (Float) -> Unit,
    private val memoryCache: LruCache<String, Bitmap>
) : ListAdapter<MediaFile2, LitchiMediaFilePagerAdapter.LitchiMediaFilePagerViewHolder>(
    MediaFileDiffCallback
) {

    /**
     * Set in onAttachedToRecyclerView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRecyclerView: RecyclerView

    /**
     * Public so that callers outside the adapter can read the file shown at a page position.
     */
    public override fun getItem(position: Int): MediaFile2 = super.getItem(position)

    override fun getItemId(position: Int): Long = getItem(position).id

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LitchiMediaFilePagerViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.mediafile_detail_item, parent, false)
        // Needs mRecyclerView to be set already, because each holder uses it to stop the parent
        // from intercepting pinch gestures.
        return LitchiMediaFilePagerViewHolder(itemView, onTap, onPhotoScaleChanged, mRecyclerView, memoryCache)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.mRecyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: LitchiMediaFilePagerViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Frees the bitmap of a page leaving the screen. Cache entries are removed first, so a later
     * bind cannot get a recycled bitmap back from the cache.
     */
    override fun onViewRecycled(holder: LitchiMediaFilePagerViewHolder) {
        super.onViewRecycled(holder)
        val d = holder.imageView.drawable
        if (d is BitmapDrawable) {
            val bmp = d.bitmap

            if (bmp != null) {
                try {
                    // drop every cache entry that still points at the bitmap before recycling it
                    try {
                        // Walks a snapshot copy and matches by identity, because the same Bitmap
                        // object can be stored under more than one key.
                        val toRemove = memoryCache.snapshot()
                            .entries
                            .filter { it.value === bmp }
                            .map { it.key }
                        if (toRemove.isNotEmpty()) {
                            Log.d(TAG, "removing ${toRemove.size} cache entries referencing recycled bitmap")
                            for (key in toRemove) {
                                try {
                                    memoryCache.remove(key)
                                } catch (e: Exception) {
                                    Log.w(TAG, "failed removing key $key from memoryCache: ${e.message}")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "error while checking/removing bitmap from cache: ${e.message}")
                    }
                    // Skips bitmaps that are already recycled, since recycle() would have nothing
                    // left to free.
                    if (!bmp.isRecycled) {
                        Log.d(TAG, "recycled bitmap")
                        bmp.recycle()
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "failed recycling bitmap: ${e.message}")
                } finally {
                    // Runs even when recycling fails, so the view never keeps a reference to the
                    // old bitmap.
                    holder.imageView.setImageDrawable(null)
                }
            }
        }
    }

    class LitchiMediaFilePagerViewHolder(
        itemView: View,
        private val onTap: () -> Unit,
        private val onScaleChanged: (Float) -> Unit,
        parentRV: RecyclerView,
        val memoryCache: LruCache<String, Bitmap>
    ) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.mediafile_photoview)
        private val attacher: PhotoAttacher = PhotoAttacher(imageView)
        /**
         * Once a second finger touches down, this stays true until the next ACTION_DOWN, so a
         * pinch that ends on one finger still keeps the parent from scrolling.
         */
        private var hasMultiTouch: Boolean = false
        /**
         * Increased on every bind. Async results are shown only if the generation they captured
         * still matches, so a late decode cannot replace a newer item.
         */
        private var bindGeneration = 0
        init {
            // track multi-touch gestures so the parent list does not intercept pinch zooms
            imageView.setOnTouchListener { v, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        hasMultiTouch = false
                    }

                    MotionEvent.ACTION_POINTER_UP -> {
                        // pointerCount still counts the finger being lifted. Going from 2 fingers
                        // to 1 gives 2 - 1 = 1, so the flag stays set.
                        if ((event.pointerCount - 1) <= 1) {
                            hasMultiTouch = true
                        }
                    }

                    MotionEvent.ACTION_POINTER_DOWN -> {
                        hasMultiTouch = true
                    }
                }
                attacher.onTouch(v, event)
                if (event.pointerCount > 1 || hasMultiTouch) {
                    parentRV.requestDisallowInterceptTouchEvent(true)
                    attacher.setAllowParentInterceptOnEdge(false)
                } else {
                    // With one finger, the parent may take edge drags only below scale 1.1. At 1.0
                    // the pager can swipe, and at 2.0 a drag pans the photo.
                    attacher.setAllowParentInterceptOnEdge(attacher.scale < 1.1f)
                }
                // Consumes the touch only while zoomable; the placeholder state returns false.
                attacher.isZoomable
            }
            // Scale range is 1x to 6x, with 3x as the medium step.
            attacher.minimumScale = 1f
            attacher.maximumScale = 6f
            attacher.mediumScale = 3f
            attacher.setOnViewTapListener {
                onTap.invoke()
            }
            // Passes on the attacher's total scale, not the per-step scaleFactor.
            attacher.setOnScaleChangeListener { scaleFactor, focusX, focusY ->
                onScaleChanged(attacher.scale)
            }
            itemView.setOnClickListener {
                onTap()
            }

        }

        fun bind(mFile: MediaFile2) {
            var file = mFile
            // For a group, shows the selected sub-media. If the list is empty or the index is out
            // of range (for example index 2 with two sub-medias), the group file itself is used.
            if (file.isGroup && file.subMedias.isNotEmpty() && file.selectedMediaIndex < file.subMedias.size) {
                file = file.subMedias[file.selectedMediaIndex]
            }
            val generation = ++bindGeneration
            // JPEG and RAW_DNG use the MATRIX scale type; every other type uses FIT_CENTER.
            val shouldScale =
                file.mediaType == LitchiMediaType.JPEG || file.mediaType == LitchiMediaType.RAW_DNG
            fun showBitmap(bitmap: Bitmap) {
                imageView.scaleType =
                    if (shouldScale) ImageView.ScaleType.MATRIX else ImageView.ScaleType.FIT_CENTER
                imageView.setImageBitmap(bitmap)
                attacher.setZoomable(true)
            }
            var bmp: Bitmap? = null
            // The original JPG is tried first, keyed by its file name. On a cache miss, a scaled
            // decode starts in the background while the placeholder is shown.
            file.originalJPGFile?.let { jpgFile ->
                val cacheKey = jpgFile.name
                bmp = memoryCache[cacheKey]
                if (bmp == null) {
                    scope.launch {
                        val bmpS = LitchiMediaManager.decodeScaledBitmap(jpgFile)
                        if (bmpS != null) {
                            memoryCache.put(cacheKey, bmpS)
                            // Hands the result to the view's thread. If the generation no longer
                            // matches, the bitmap is not shown but stays cached for the next bind.
                            imageView.post {
                                if (generation == bindGeneration) showBitmap(bmpS)
                            }
                        }
                    }
                }
            }
            // The preview is used only when the original is not cached. Its key has a "preview:"
            // prefix so it stays apart from original-file keys.
            if (bmp == null) {
                file.previewFile?.let { previewFile ->
                    val cacheKey = "preview:${previewFile.name}"
                    bmp = memoryCache[cacheKey]
                    // Only without an original to decode: the original, once decoded, is shown.
                    if (bmp == null && file.originalJPGFile == null) {
                        scope.launch {
                            val loaded = LitchiMediaManager.decodeFullBitmap(previewFile)
                            if (loaded != null) {
                                memoryCache.put(cacheKey, loaded)
                                imageView.post {
                                    if (generation == bindGeneration) showBitmap(loaded)
                                }
                            }
                        }
                    }
                }
            }
            // bmp is assigned inside a lambda, so it cannot be smart-cast; this val copy allows
            // the null check.
            val bmpToShow = bmp
            if (bmpToShow != null) {
                showBitmap(bmpToShow)
            } else {
                // The placeholder is shown unscaled and cannot be zoomed until a bitmap arrives.
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                imageView.setImageResource(R.drawable.baseline_image_placeholder)
                attacher.setZoomable(false)
            }
        }

        /**
         * Does nothing for placeholders or pages already at scale 1.
         */
        fun resetScale(animate: Boolean) {
            if (attacher.isZoomable && attacher.scale != 1f) {
                Log.d(TAG, "resetting photo scale")
                attacher.setScale(1f, animate)
            }
        }
    }

    companion object {
        private val TAG = LitchiMediaFilePagerAdapter::class.java.simpleName
        /**
         * All adapters and holders share this scope; SupervisorJob keeps one failed decode from
         * cancelling the others.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }
}

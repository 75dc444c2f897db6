/*
 * Builds a media gallery list in which files are grouped under day headers, and each file cell
 * shows type info, selection state and a thumbnail. addHeaderAndSubmitList turns a flat list into
 * header and file items off the main thread and submits only the newest result. Each file holder
 * looks up the full record in the view model's data source. It then shows the in-memory thumbnail,
 * else a cached one read on an IO thread, else it schedules a drone fetch through the camera's
 * media scheduler. A set shared by all holders tracks ids with a fetch in flight, and
 * bindListViewModel and setSelectionTracker must both run before holders are created and bound.
 */
package com.mibelio.litchipilot.media.model

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alnetra.visionplus.Litchi
import com.mibelio.litchifordji.R
import com.mibelio.litchipilot.media.data.LitchiMediaType
import com.mibelio.litchipilot.util.DateFormatHelper
import com.mibelio.litchipilot.util.MathUtils
import dji.sdk.media.FetchMediaTask
import dji.sdk.media.FetchMediaTaskContent
import dji.sdk.media.FetchMediaTaskScheduler
import dji.sdk.media.MediaFile
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.media.MediaFile2
import java.io.File
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * onItemClick is handed to every file holder, which calls it with the tapped root item.
 */
class LitchiMediaFileGalleryAdapter(
    private val onItemClick: (MediaFile2) -> Unit
) :
    ListAdapter<DataItem, RecyclerView.ViewHolder>(MediaItemDiffCallback) {
    /**
     * Read in onCreateViewHolder, so it must be set through bindListViewModel before the first
     * file holder is created; otherwise Kotlin throws for the uninitialized lateinit.
     */
    lateinit var lvModel: MediaViewModel
    /**
     * List building runs on this Default-dispatcher scope, so grouping a long list does not block
     * the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Each call to addHeaderAndSubmitList takes a new number, and only the build holding the
     * latest number may submit, so an older, slower build never overwrites a newer one.
     */
    private val listGeneration = AtomicInteger(0)

    /**
     * A null list submits an empty list, while every element must be non-null. Headers are placed
     * by comparing each file's day with the last header's day, so the input is expected newest
     * first.
     */
    fun addHeaderAndSubmitList(list: List<MediaFile2?>?) {
        val generation = listGeneration.incrementAndGet()
        scope.launch {
            val items = when (list) {
                null -> emptyList<DataItem>()
                else -> {
                    val result = mutableListOf<DataItem>()
                    var lastDate:Date? = null
                    for (mediaFile in list) {
                        // Files taken at 15:00 and 09:00 on the same day both map to that day's
                        // midnight and share one header. A file from the day before maps to an
                        // earlier midnight, is less than lastDate, and gets a new header.
                        var date = startOfDay(mediaFile!!.timeCreated)

                        if (lastDate==null || date < lastDate) {
                            result.add(DataItem.DateHeader(date.time))
                            lastDate = date
                        }
                        result.add(DataItem.MediaFileItem(mediaFile))
                    }
                    result
                }
            }
            // submitList must run on the main thread, and the generation check happens there so
            // that it sees the latest counter value.
            withContext(Dispatchers.Main) {
                if (generation == listGeneration.get()) {
                    submitList(items)
                }
            }
        }
    }

    /**
     * Truncates a millisecond timestamp to midnight in the default time zone and locale calendar,
     * so that every file from one local day shares one header key.
     */
    fun startOfDay(date:Long): Date {
        return Calendar.getInstance().apply {
            timeInMillis = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.time
    }

    fun bindListViewModel(listViewModel: MediaViewModel) {
        this.lvModel = listViewModel
    }

    /**
     * Must be set before any file holder is bound, because onBindViewHolder reads it to draw the
     * selection mark.
     */
    private lateinit var mSelectionTracker: SelectionTracker<Long>
    fun setSelectionTracker(selectionTracker: SelectionTracker<Long>) {
        mSelectionTracker = selectionTracker
    }

    /**
     * The view types match getItemViewType: 0 is a day header and 1 is a media file. Any other
     * value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        0 -> DateHeaderViewHolder.create(parent)
        1 -> LitchiMediaFileGalleryViewHolder.create(parent, onItemClick, lvModel)
        else -> throw ClassCastException("Unknown viewType ${viewType}")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        when (holder) {
            is LitchiMediaFileGalleryViewHolder -> {
                val data = getItem(i) as DataItem.MediaFileItem
                // The selection state is looked up by the item's itemId, not by its position, so
                // it follows the item when the list changes.
                val isSelected = mSelectionTracker.isSelected(data.itemId)
                holder.bind(data.mediaFile, isSelected)
            }
            is DateHeaderViewHolder -> {
                val data = getItem(i) as DataItem.DateHeader
                holder.bindDate(data.timestamp)
            }
        }
    }

    /**
     * Anything that is not a DateHeader is treated as a file item, which matches the cast in
     * onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is DataItem.DateHeader -> 0
            else -> 1
        }
    }

    /**
     * One grid cell for a media file. Thumbnail work starts in bind, and each result is applied
     * only if the holder still shows the same id, because recycled holders may be rebound before
     * the work finishes.
     */
    class LitchiMediaFileGalleryViewHolder(
        itemView: View,
        private val onClick: (MediaFile2) -> Unit,
        private val viewModel: MediaViewModel,
    ) :
        RecyclerView.ViewHolder(itemView) {
        private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
        /**
         * Coroutines run on Main so they can touch views directly, and SupervisorJob keeps one
         * failed thumbnail job from cancelling the others.
         */
        private val scope = CoroutineScope(SupervisorJob() + mainDispatcher)
        /**
         * The full record for the bound root id. Async callbacks compare against it to tell
         * whether the holder has been rebound to a different file.
         */
        private var resolvedItem: MediaFile2? = null
        private val infoText: TextView = itemView.findViewById(R.id.mediafile_text)
        private val thumbnailView: ImageView = itemView.findViewById(R.id.mediafile_image)
        private val selectedView: ImageView = itemView.findViewById(R.id.mediafile_selected)
        /**
         * Nullable because the layout may lack a loading indicator; every use is null-safe.
         */
        private val loadingView: View? = itemView.findViewById(R.id.mediafile_loading)

        /**
         * Shows a loaded thumbnail cropped to fill the cell and hides the loading indicator.
         */
        private fun applyThumbnail(bm: Bitmap) {
            thumbnailView.scaleType = ImageView.ScaleType.CENTER_CROP
            thumbnailView.setImageBitmap(bm)
            loadingView?.visibility = View.GONE
        }

        init {
            // Clicks pass the root item from the latest bind; a click before the first bind does
            // nothing.
            itemView.setOnClickListener {
                rootItem?.let { onClick.invoke(it) }
            }



        }

        /* To prevent duplicate fetches */
        companion object {
            private val TAG = LitchiMediaFileGalleryViewHolder::class.simpleName
            /**
             * Shared by every holder and backed by a ConcurrentHashMap, so callbacks on any thread
             * can use it. An id is added just before a drone fetch and removed on every success or
             * failure path below.
             */
            val pendingThumbnailIds: MutableSet<Long> =
                Collections.newSetFromMap(ConcurrentHashMap())

            fun create(
                parent: ViewGroup,
                onItemClick: (MediaFile2) -> Unit,
                viewModel: MediaViewModel
            ): LitchiMediaFileGalleryViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mediafile_gallery_item, parent, false)
                return LitchiMediaFileGalleryViewHolder(view, onItemClick, viewModel)
            }

            /* To prevent duplicate fetches */
            fun getPendingIds(): Set<Long> = pendingThumbnailIds
        }


        private var rootItem: MediaFile2? = null
        /**
         * If the data source has no record for the root id, the text and thumbnail keep whatever
         * they showed before; only the selection mark is updated.
         */
        @SuppressLint("SetTextI18n")
        fun bind(rootMF:MediaFile2, isSelected:Boolean) {
            this.rootItem = rootMF
            resolvedItem = viewModel.dataSource.findMedia(rootMF.id)

            Log.d(TAG,"binding mf: ${rootMF.id} / ${rootMF.fileName} / thumb=${rootMF.thumbnail}")
            resolvedItem?.let {
                val isVideo = it.mediaType == LitchiMediaType.MP4
                        || it.mediaType == LitchiMediaType.MOV

                val durationStr = if (isVideo) {
                    " - " + DateFormatHelper.formatDuration(
                        it.videoDuration.toInt()
                    )
                } else {
                    ""
                }

                // Burst photos get a count suffix. A root with 3 sub-media shows its photo mode
                // followed by x3.
                val burstSuffix = if (!rootMF.subMedias.isEmpty()) {
                    "x${rootMF.subMedias.size}"
                } else {
                    ""
                }

                // A video shows its video type plus duration, giving text like MP4 - <videoType> -
                // <duration>. A photo shows its shoot mode plus any burst suffix.
                val typeLabel = if (isVideo) {
                    it.videoType
                } else {
                    it.djiShootPhotoMode + burstSuffix
                }

                // The extension is taken from the file name and upper-cased with the ROOT locale,
                // so it does not vary with the device language.
                val extension = File(it.fileName)
                    .extension
                    .uppercase(Locale.ROOT)

                infoText.text = "$extension - $typeLabel$durationStr"


                val thumb = it.thumbnail

                // A thumbnail already held in memory is used at once, with no IO or fetch.
                if (thumb != null) {
                    applyThumbnail(thumb)
                } else {
                    // The placeholder is centered rather than cropped while the real thumbnail
                    // loads.
                    thumbnailView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    thumbnailView.setImageResource(R.drawable.baseline_image_placeholder)

                    // The disk cache is tried first. Only on a cache miss, and only when no other
                    // holder is already fetching this id, is a drone fetch started.
                    scope.launch {
                        val cachedThumbnail = withContext(Dispatchers.IO) {
                            LitchiMediaManager.loadThumbnail(
                                itemView.context, it
                            )
                        }

                        if (cachedThumbnail != null) {
                            Log.d(
                                TAG, "using cached thumb for id=${it.id} name=${it.fileName}"
                            )
                            // The holder may have been rebound while the cache was read; the image
                            // is applied only if it still shows this id.
                            resolvedItem?.let { current ->
                                if (current.id == it.id) {
                                    applyThumbnail(cachedThumbnail)
                                }
                            }
                            // The view model is told about the thumbnail even if this holder has
                            // moved on, so a later bind of the same item finds it in memory.
                            viewModel.setThumbnail(rootMF.id, null, cachedThumbnail)
                        } else if (it.id !in pendingThumbnailIds) { /* To prevent duplicate fetches */
                            pendingThumbnailIds.add(it.id)
                            fetchThumbnailFromDrone(it, rootMF)
                        } else {
                            Log.d(TAG, "Skipping duplicate fetch for id=${it.id} name=${it.fileName}")
                            // Another holder is already fetching this id, so this one only shows
                            // the loading indicator and waits for a later bind to pick up the
                            // result.
                            resolvedItem?.let { current ->
                                if (current.id == it.id) {
                                    loadingView?.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }
            // Selection is drawn on every bind, so a recycled holder never keeps the previous
            // item's mark.
            selectedView.visibility = if (isSelected) View.VISIBLE else View.GONE
        }

        /**
         * Each path out of this method removes the id from pendingThumbnailIds, either now or in
         * the fetch callback, so a failed fetch can be retried on a later bind.
         */
        private fun fetchThumbnailFromDrone(mobileMedia: MediaFile2, rootMF:MediaFile2) {
            // The drone-side file is found by the record id converted to Int.
            val litchiMF: MediaFile? = LitchiMediaManager.findMediaFile(mobileMedia.id.toInt())
            litchiMF?.apply {
                // The callback may arrive off the main thread, so its work moves into the holder's
                // Main scope before it touches views.
                val fetchTask = FetchMediaTask(
                    this, FetchMediaTaskContent.THUMBNAIL
                ) { mediaFile, b, djiError ->
                    val mfName = mediaFile?.fileName
                    val mfIndex = mediaFile?.index
                    Log.d(
                        TAG,
                        "Fetched Thumbnail for $mfName ($mfIndex) err: ${djiError?.description ?: "null"}"
                    )

                    scope.launch {
                        // A fetch that reports an error or returns no bitmap clears the loading
                        // state and the pending id without caching anything.
                        if (djiError != null || mediaFile?.thumbnail == null) {
                            Log.w(
                                TAG,
                                "thumbnail FETCH FAIL for ${this@apply.fileName} ($index)"
                            )
                            resolvedItem?.let {
                                if (it.id == mobileMedia.id) {
                                    loadingView?.visibility = View.GONE
                                }
                            }
                            pendingThumbnailIds.remove(mobileMedia.id) /* To prevent duplicate fetches */
                            return@launch
                        }

                        // The bitmap is written to the thumbnail cache on an IO thread, so later
                        // binds can take the cache path instead of fetching again.
                        withContext(Dispatchers.IO) {
                            LitchiMediaManager.saveToThumbCache(
                                itemView.context,
                                mobileMedia,
                                mediaFile.thumbnail
                            )
                        }

                        resolvedItem?.let {
                            if (it.id == mobileMedia.id) {
                                applyThumbnail(mediaFile.thumbnail)
                            }
                        }
                        viewModel.setThumbnail(rootMF.id, null, mediaFile.thumbnail)
                        pendingThumbnailIds.remove(mobileMedia.id) /* To prevent duplicate fetches */
                    }


                }

                // The fetch is queued only if a scheduler is available and does not already hold
                // this task. A suspended scheduler is resumed first, because otherwise the queued
                // task would not run.
                try {
                    /* Schedule fetch */
                    val camera = Litchi.getCurrentCamera()
                    val scheduler = camera?.mediaManager?.scheduler
                    if (scheduler != null && scheduler.pendingTasks?.contains(fetchTask) == false) {
                        if (scheduler.state == FetchMediaTaskScheduler.FetchMediaTaskSchedulerState.SUSPENDED) {
                            Log.d(TAG, "resuming scheduler")
                            scheduler.resume {
                                if (it != null) {
                                    Log.d(TAG, "taskScheduler resume failed: ${it.description}")
                                }
                            }
                        }

                        Log.d(TAG, "Start Fetching Thumbnail for $fileName ($index)")
                        resolvedItem?.let {
                            if (it.id == mobileMedia.id) {
                                loadingView?.visibility = View.VISIBLE
                            }
                        }

                        // moveTaskToEnd adds the task at the end of the scheduler's queue, behind
                        // any fetches already waiting.
                        scheduler.moveTaskToEnd(fetchTask)

                    } else {
                        // With no scheduler, or with the task already queued, no fetch starts, so
                        // the pending id and loading indicator are cleared here.
                        Log.w(
                            TAG,
                            "Not fetching thumb for $fileName ($index) - scheduler=${scheduler} pendingTasksCount=${scheduler?.pendingTasks?.size}"
                        )
                        pendingThumbnailIds.remove(mobileMedia.id) /* To prevent duplicate fetches */
                        resolvedItem?.let {
                            if (it.id == mobileMedia.id) {
                                loadingView?.visibility = View.GONE
                            }
                        }
                    }
                } catch (err: NullPointerException) {
                    // A NullPointerException while scheduling is logged and cleaned up the same
                    // way as an unscheduled fetch, instead of reaching the caller.
                    err.printStackTrace()
                    pendingThumbnailIds.remove(mobileMedia.id) /* To prevent duplicate fetches */
                    resolvedItem?.let {
                        if (it.id == mobileMedia.id) {
                            loadingView?.visibility = View.GONE
                        }
                    }
                }
            } ?: run {
                // No matching drone file exists, so there is nothing to fetch.
                Log.w(
                    TAG,
                    "thumbnail FETCH DJI MediaFile not found for ${mobileMedia.fileName} (${mobileMedia.id})"
                )
                pendingThumbnailIds.remove(mobileMedia.id) /* To prevent duplicate fetches */
                resolvedItem?.let {
                    if (it.id == mobileMedia.id) {
                        loadingView?.visibility = View.GONE
                    }
                }
            }
        }


        /**
         * Lets the selection library map this holder to its position and key. The key is the
         * itemId of the current list entry at the holder's adapter position.
         */
        fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long> = object : ItemDetailsLookup.ItemDetails<Long>() {
            override fun getPosition(): Int = bindingAdapterPosition
            override fun getSelectionKey(): Long? {
                val adapter = bindingAdapter as LitchiMediaFileGalleryAdapter
                return (adapter.currentList[bindingAdapterPosition]).itemId

            }
        }
    }


    /**
     * Holder for a day header row; it has no click handling.
     */
    class DateHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView,) {
        companion object {
            fun create(parent: ViewGroup): DateHeaderViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mediafile_gallery_header, parent, false)
                return DateHeaderViewHolder(view)
            }

        }

        private val headerText: TextView = itemView.findViewById(com.parse.R.id.text)
        /**
         * The label is relative at day resolution, with abbreviated weekday, date and year. The
         * first row gets no top margin and every later header gets 10dp, converted to pixels.
         */
        fun bindDate(timeMillis: Long) {
            headerText.text =
                DateUtils.getRelativeTimeSpanString(
                    timeMillis,
                    System.currentTimeMillis(),
                    DateUtils.DAY_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_ALL or DateUtils.FORMAT_ABBREV_RELATIVE or
                            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or
                            DateUtils.FORMAT_SHOW_WEEKDAY,
                ).toString()

            (itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                lp.topMargin = if (bindingAdapterPosition == 0) 0 else MathUtils.dpToPx(itemView.resources, 10f)
                itemView.layoutParams = lp
            }

        }

        /**
         * Gives header rows a position and key too, built the same way as for file rows.
         */
        fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long> = object : ItemDetailsLookup.ItemDetails<Long>() {
            override fun getPosition(): Int = bindingAdapterPosition
            override fun getSelectionKey(): Long? {
                val adapter = bindingAdapter as LitchiMediaFileGalleryAdapter
                return (adapter.currentList[bindingAdapterPosition]).itemId
            }
        }

    }
}

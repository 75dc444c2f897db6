/*
 * Full-screen viewer for camera media. A ViewPager2 pages through the ViewModel's media list, and
 * for the current page the activity shows a text description, a strip of grouped sub-items and
 * video playback controls that drive the camera's media manager. Selecting a page sets mediaId and
 * the video/jpeg/isPhoto/showGroupStrip flags, then calls refreshSelectedMediaFile, which uses a
 * cached original, fetches a preview, or streams file bytes to read EXIF and XMP. Metadata goes
 * into the ViewModel through readExifAndXMP, which calls refreshSelectedMediaFile again; once
 * exifData is set, that refresh only redraws the description. The toolbar, description, group
 * strip and playback controls are shown or hidden together through setChromeVisible, driven by
 * taps, zoom and playback.
 */
package com.mibelio.litchipilot.media.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.text.format.Formatter
import android.util.Log
import android.util.LruCache
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alnetra.visionplus.Litchi
import com.alnetra.visionplus.view.VideoFeedView
import com.mibelio.litchifordji.R
import com.mibelio.litchipilot.media.data.LitchiMediaType
import com.mibelio.litchipilot.media.model.LitchiMediaFilePagerAdapter
import com.mibelio.litchipilot.media.model.LitchiMediaManager
import com.mibelio.litchipilot.media.model.MediaViewModel
import com.mibelio.litchipilot.media.model.MediaViewModelFactory
import com.mibelio.litchipilot.util.DateFormatHelper
import com.mibelio.litchipilot.util.MathUtils
import com.mibelio.litchipilot.util.Utils
import com.google.android.material.color.MaterialColors
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.slider.Slider
import databinding.ActivityMediaDetailBinding
import dji.common.error.DJIError
import dji.sdk.media.DownloadListener
import dji.sdk.media.FetchMediaTask
import dji.sdk.media.FetchMediaTaskContent
import dji.sdk.media.MediaFile
import dji.sdk.media.MediaManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import locale.LocaleContextWrapper
import app.media.ExifData
import app.media.MediaFile2
import xmp.XmpParser
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.DateFormat
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import kotlin.math.min

/**
 * Gets playback state updates as a VideoPlaybackStateListener. onCreate registers it with the
 * current camera's media manager as its last step, and onDestroy removes it.
 */
class MediaDetailActivity : AppCompatActivity(), MediaManager.VideoPlaybackStateListener {

    companion object {
        /**
         * Log tag for every Log call in this activity.
         */
        val tag: String = MediaDetailActivity::class.java.simpleName

        /**
         * Formats the playback slider's label. toInt truncates toward zero, so 12.9 seconds is
         * formatted as 12 seconds.
         */
        private fun formatSeconds(value: Float): String {
            return DateFormatHelper.formatDuration(value.toInt(), true)
        }
    }

    private lateinit var binding: ActivityMediaDetailBinding
    /**
     * LRU bitmap cache handed to the pager adapter. It is sized in kilobytes (see sizeOf) and
     * emptied in onDestroy.
     */
    private lateinit var memoryCache: LruCache<String, Bitmap>
    /**
     * Assigned once in onCreate. Other classes can read it but only this activity replaces it.
     */
    var pager: ViewPager2? = null
        private set
    /**
     * Progress indicator. fetchPreview shows it, and the delete flow shows it and hides it again
     * when the delete callback arrives.
     */
    lateinit var loadingPi: CircularProgressIndicator
    private lateinit var playbackTextureView: VideoFeedView
    private lateinit var playbackBtn: ImageButton

    private lateinit var playbackSliderLy: ConstraintLayout
    private lateinit var playbackSlider: Slider
    private lateinit var playbackCurrtime: TextView
    private lateinit var playbackDuration: TextView
    /**
     * True from the moment the user grabs the slider until the moveToPosition callback returns.
     * While it is true, updatePlaybackUi leaves the slider and time label alone, so a drag is not
     * overwritten by incoming positions.
     */
    private var sliderTracking = false

    /**
     * Last state delivered to onUpdate. It is null until the first update, and togglePlayback
     * treats null like a stopped file, so the first tap starts playback.
     */
    private var playbackState: MediaManager.VideoPlaybackState? = null
    /**
     * Id of the root item on the current page. It comes from the intent extra in onCreate, then
     * from onPageSelected. togglePlayback and action_refresh apply !! to it, so it must be set by
     * then.
     */
    var mediaId: Long? = null
    /**
     * video, jpeg, isPhoto and showGroupStrip describe the current page and are recomputed in
     * onPageSelected. refreshSelectedMediaFile, updateDescription, the playback controls and
     * setChromeVisible read them.
     */
    var video = false
    var jpeg = false
    var isPhoto = false
    var showGroupStrip = false
    private lateinit var mediaDescription: TextView
    /**
     * ViewModel that owns the media list (items) and dataSource. Every lookup by mediaId goes
     * through it, and the methods below write EXIF, local-file and index changes into it.
     */
    val viewModel: MediaViewModel by viewModels { MediaViewModelFactory() }
    private var titleView: TextView? = null
    /**
     * Inverse surface colors resolved in onCreate, before the title view is built. They color the
     * title chip and the menu icon chips.
     */
    private var surfaceColor = 0
    private var onSurfaceColor = 0

    /**
     * Latest zoom factor reported by the pager adapter. The deferred restore job in onZoomChanged
     * checks it again before showing the chrome.
     */
    private var zoomScale = 1.0f

    // Pending job scheduled while the image is zoomed out
    private var restoreChromeJob: Job? = null

    /**
     * Registered on the pager in onCreate and unregistered in onDestroy. The delete flow also
     * calls onPageSelected on it directly to re-run the page setup once the list has changed.
     */
    var pageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float, positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            // The cast relies on the adapter set in onCreate. The id found here becomes mediaId
            // before any of the lookups below.
            this@MediaDetailActivity.mediaId = (pager?.adapter as LitchiMediaFilePagerAdapter).getItem(position).id

            Log.d(
                tag,
                "onPageSelected: index=$position => ID=$mediaId"
            )

            // Calls resetScale(false) on the newly selected page's view holder, so the page does
            // not keep a zoom from an earlier visit.
            setPagerItemSelected(position)

            // Always fetch the latest MediaFile2 by ID from the VM source
            val mf = viewModel.dataSource.findMedia(mediaId, -1)
            if (null != mf) {
                // A video needs both a positive duration and an MP4/MOV type. isPhoto covers JPEG
                // and RAW_DNG.
                video = mf.videoDuration > 0 && (mf.mediaType == LitchiMediaType.MP4
                        || mf.mediaType == LitchiMediaType.MOV)
                jpeg = mf.mediaType == LitchiMediaType.JPEG
                isPhoto = jpeg || mf.mediaType == LitchiMediaType.RAW_DNG
                showGroupStrip = mf.isGroup

                // The flags above must be set first. refreshSelectedMediaFile reads isPhoto/jpeg, and
                // updatePlaybackSlider reads video.
                refreshSelectedMediaFile(true)
                updatePlaybackSlider(mf)
                prefetchGroupThumbnails(mf)
                updateGroupStrip(mf)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)

            Log.d(tag, "onPageScrollStateChanged to $state")

            // Stops playback as soon as a drag starts, before the page actually changes.
            if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                stopVideoPlayback()
            }
        }
    }
        private set

    /**
     * Wraps the base context with LocaleContextWrapper before the activity uses it, so resources
     * and getString resolve in that wrapper's locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Init thumbnail memory cache with 1/5 overall ram,
        // the default value is relative large
        val maxMemory = Runtime.getRuntime().maxMemory()
        // Sizes the cache in kilobytes: a fifth of the heap limit, capped at 50000 KB. With a 256
        // MB heap, 262144 / 5 = 52428, so the cap of 50000 applies. With a 128 MB heap the cache
        // gets 26214 KB.
        val cacheSize = min(50000, (maxMemory / 1024).toInt() / 5)
        Log.d(
            tag,
            "cacheSize: " + Formatter.formatShortFileSize(this, (cacheSize * 1024).toLong()) +
                    " maxMemory: " + Formatter.formatShortFileSize(this, maxMemory)
        )
        memoryCache = object : LruCache<String, Bitmap>(cacheSize) {
            // Entries are counted in kilobytes
            override fun sizeOf(key: String, value: Bitmap): Int {
                // Counts each bitmap by its byte size in KB, in the same unit as the cache size. A
                // 1920x1080 bitmap at 4 bytes per pixel has 8294400 bytes and counts as 8100.
                return value.byteCount / 1024
            }
        }

        // Let the action bar overlay the content
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)

        // The overlay feature above must be requested before setContentView, so the binding is
        // inflated and set only after that call.
        binding = ActivityMediaDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The theme attributes are resolved from the inflated root view, so the values follow the
        // activity's current light or dark theme.
        surfaceColor = MaterialColors.getColor(
            binding.root,
            R.attr.colorSurfaceInverse
        )
        onSurfaceColor = MaterialColors.getColor(
            binding.root,
            R.attr.colorOnSurfaceInverse
        )

        // Pads only the toolbar's left side by the display cutout's left inset and keeps the other
        // paddings. The insets are returned unchanged, so they still reach other listeners.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar) { v: View, insets: WindowInsetsCompat ->
            val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
            v.setPadding(cutout.left, v.paddingTop, v.paddingRight, v.paddingBottom)
            insets
        }
        // Keep the toolbar from consuming touches
        binding.toolbar.isClickable = false

        // The custom title view below replaces the default title. Up navigation is handled by
        // android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(binding.toolbar)
        val actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setDisplayShowTitleEnabled(false)
            actionbar.setDisplayShowCustomEnabled(true)

            // Create a dynamic, theme-aware centered title view
            val tv = TextView(this)
            // Initial text can be standard placeholder; we will update this when a media file is bound
            tv.text = ""
            tv.setTextColor(onSurfaceColor)
            tv.textSize = 16f
            // setPadding takes pixels here, and so does the 8 margin below. Only the corner radius
            // is converted from dp.
            tv.setPadding(24, 12, 24, 12)
            val bg = GradientDrawable()
            bg.setCornerRadius(MathUtils.dpToPx(tv.resources, 8f).toFloat())
            bg.setColor(surfaceColor)
            tv.background = bg
            tv.isSingleLine = true
            tv.ellipsize = TextUtils.TruncateAt.END

            val lp = ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp.marginStart = 8
            tv.layoutParams = lp

            titleView = tv
            // titleView stays null when there is no action bar, and setTitleText then does
            // nothing.
            actionbar.customView = tv
        }

        loadingPi = findViewById(R.id.loading_pi)
        pager = findViewById(R.id.media_detail_pager)
        playbackTextureView = findViewById(R.id.playback_tv)
        playbackBtn = findViewById(R.id.playback_btn)
        playbackSliderLy = findViewById(R.id.playback_slider_ly)
        playbackSlider = findViewById(R.id.playback_slider)
        playbackCurrtime = findViewById(R.id.playback_currtime)
        playbackDuration = findViewById(R.id.playback_duration)
        mediaDescription = findViewById(R.id.media_text)
        // Seeking happens only when the finger is lifted. Values seen during the drag only update
        // the label.
        playbackSlider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {
                sliderTracking = true
            }

            override fun onStopTrackingTouch(slider: Slider) {
                // moveToPosition receives the slider value in seconds. sliderTracking is cleared
                // in its callback, not when the touch ends, so the position report that arrives
                // during the seek does not pull the thumb back.
                val mm = Litchi.getCurrentCamera()?.mediaManager ?: return
                mm.moveToPosition(slider.value) { err ->
                    Log.d(tag, "moveToPosition err: ${err?.description}")
                    sliderTracking = false
                }
            }
        })

        // Bind to the underlying horizontal Slider
        playbackSlider.setLabelFormatter { value -> formatSeconds(value) }
        // Playback starts, pauses or resumes depending on the last reported playbackState.
        playbackBtn.setOnClickListener { v: View -> this.togglePlayback(v) }
        // Binds the primary video feed to the texture view. togglePlayback and stopVideoPlayback
        // switch it on and off with setOn.
        playbackTextureView.attachVideoFeed(Litchi.getPrimaryVideoFeed(), true)

        // Init PagerAdapter
        val adapter = LitchiMediaFilePagerAdapter(
            { this.toggleActionBar() },
            { zoom -> this.onZoomChanged(zoom) },
            memoryCache
        )

        // Allow preloading of adjacent pages
        pager?.offscreenPageLimit = 1
        // The adapter is attached before the observer and the initial submitList below, so both
        // feed the same pager.
        pager?.adapter = adapter
        pager?.registerOnPageChangeCallback(pageChangeCallback)

        // Set initial data (if we have it)
        val liveData = viewModel.items
        // Null or empty lists are ignored, so the pages already shown stay in place when the
        // source is briefly empty.
        liveData.observe(this) { mediaFiles ->
            if (mediaFiles != null && !mediaFiles.isEmpty()) {
                adapter.submitList(mediaFiles)
            }
        }
        // Submits whatever the LiveData holds right now, so the pager may have items before
        // setCurrentItem runs instead of waiting for the first observer call.
        adapter.submitList(viewModel.items.value)

        // determine starting ID?
        val extras = intent.extras
        if (extras != null) {
            // Bundle.getLong returns 0 when the key is missing, so a present bundle without the
            // extra gives mediaId 0 rather than null.
            mediaId = extras.getLong("lc_media_id")
        }

        // start the pager with the filtered list
        val i = viewModel.dataSource.indexOf(mediaId)
        Log.d(tag, String.format("setting index to %d %d", mediaId, i))
        // Jumps straight to the computed index without smooth scrolling.
        pager?.setCurrentItem(i, false)

        // Playback state updates for this activity start only from here on. Before the first one
        // arrives, playbackState stays null.
        Litchi.getCurrentCamera()?.mediaManager?.addMediaUpdatedVideoPlaybackStateListener(this)
    }

    private fun togglePlayback(view: View) {
        // Needs a non-null mediaId. The camera file is looked up by the id converted to Int, and
        // the tap is ignored if no file is found.
        val u = LitchiMediaManager.findMediaFile(mediaId!!.toInt()) ?: return

        // PLAYING pauses, PAUSED resumes, and any other status, including no state yet, starts the
        // file from the beginning.
        when (playbackState?.playbackStatus) {
            MediaFile.VideoPlaybackStatus.PLAYING -> {
                Litchi.getCurrentCamera()?.mediaManager?.pause { err -> logPauseError(err) }
            }

            MediaFile.VideoPlaybackStatus.PAUSED -> {
                // The chrome is hidden before resume, the same as before a fresh start, so the
                // video is shown without overlays.
                setChromeVisible(false)
                Litchi.getCurrentCamera()?.mediaManager?.resume { err -> logResumeError(err) }
            }

            else -> {
                // The texture view is switched on before playVideoMediaFile, so the decoded feed
                // has a surface to render into.
                playbackTextureView.setOn(true)
                setChromeVisible(false)
                Litchi.getCurrentCamera()?.mediaManager?.playVideoMediaFile(u) { err -> logPlayError(err) }
            }
        }
    }

    private fun logPauseError(err: DJIError?) {
        Log.d(tag, "pauseVideoMediaFile err: ${err?.description}")
    }

    private fun logResumeError(err: DJIError?) {
        Log.d(tag, "resumeVideoMediaFile err: ${err?.description}")
    }

    private fun logPlayError(err: DJIError?) {
        Log.d(tag, "playVideoMediaFile err: ${err?.description}")
    }

    /**
     * Uses the action bar's showing state as the single flag for the whole chrome, then flips it
     * for all parts together through setChromeVisible.
     */
    private fun toggleActionBar() {
        val action = supportActionBar
        if (action != null) {
            val shouldBeVisible = !action.isShowing
            setChromeVisible(shouldBeVisible)
        }
    }

    /**
     * 1.1 is the cutoff for zoomed out. At zoom 1.05 a restore job is scheduled once, however many
     * callbacks arrive. At 1.3 any pending job is cancelled and the chrome is hidden at once.
     */
    private fun onZoomChanged(zoom: Float) {
        zoomScale = zoom
        if (zoom < 1.1f) {
            // Debounce: only schedule once
            if (restoreChromeJob == null) {
                // The job runs on the lifecycle scope after the current callback returns. It
                // checks zoomScale again and clears the field, so the next zoom-out can schedule a
                // new job.
                restoreChromeJob = lifecycleScope.launch {
                    // Zoomed back out: bring the controls back
                    if (zoomScale < 1.1f) {
                        setChromeVisible(true)
                    }
                    restoreChromeJob = null
                }
            }
        } else {
            // Cancel pending job
            restoreChromeJob?.cancel()
            restoreChromeJob = null

            // Hide UI controls when zoomed
            setChromeVisible(false)
        }
    }

    /**
     * ViewPager2's first child is its internal RecyclerView. If the holder for this position is
     * not laid out yet, the lookup returns null and nothing is reset.
     */
    fun setPagerItemSelected(position: Int) {
        val pagerRecyclerView = pager?.getChildAt(0) as? RecyclerView
        val holder = pagerRecyclerView?.findViewHolderForAdapterPosition(position)
                as? LitchiMediaFilePagerAdapter.LitchiMediaFilePagerViewHolder
        holder?.resetScale(false)
    }

    /**
     * retry is true only for the call from onPageSelected. If the camera file is missing, the file
     * list is refreshed once and this method runs again with retry false, so a missing file cannot
     * loop.
     */
    fun refreshSelectedMediaFile(retry: Boolean = false) {
        // Always refresh references from the ViewModel first
        val root = viewModel.dataSource.findMedia(mediaId, -1) ?: return

        // The currently displayed (sub) item of the root
        val selected = viewModel.dataSource.findMedia(root.id) ?: return

        // Position of the selected item inside its root, null if not found
        val selectedIndex = root.subMedias.indexOfFirst { it.id == selected.id }
            .let { if (it == -1) null else it }

        Log.d(
            tag,
            "refreshing selectedFile rootId=${root.id} selectedId=${selected.id} " +
                    "name=${selected.fileName}"
        )

        // hasExif decides both the description layout and whether EXIF still has to be read from a
        // cached file or from downloaded bytes.
        val hasExif = selected.exifData != null

        // Callers include coroutines and camera callbacks, so the description update is always
        // posted to the UI thread.
        runOnUiThread { updateDescription(this, selected, hasExif) }

        // Try to use local file on the device if it exists
        val mf = LitchiMediaManager.findMediaFile(selected.id.toInt(), false)
        // No camera file for this id means none of the local or download paths can run, so only
        // the retry path at the end remains.
        if (null != mf) {
            // A cached copy counts only when its length equals the reported fileSize. A
            // 5242880-byte photo with a 4000000-byte partial file falls through to the download
            // branches.
            if (isPhoto && selected.fileSize > 0) {
                // a quick download/existence check if it already exists
                val u = LitchiMediaManager.getCachedMediaFile(this, selected)
                if (null != u && u.exists() && u.length() == selected.fileSize) {
                    lifecycleScope.launch {
                        // Only a JPEG without an originalJPGFile switches its displayed file to
                        // the cached copy. A DNG keeps its displayed file and only gets EXIF from
                        // the cache.
                        val useCachedOriginal = jpeg && selected.originalJPGFile == null
                        if (useCachedOriginal) {
                            // Use the cached original as the displayed file
                            viewModel.setLocalFile(root.id, selectedIndex, u)
                        }

                        // these next couple of blocks cause the adapter to update because
                        // the underlying data is being updated
                        if (!hasExif) {
                            Log.d(tag, "-> Reading exif from ORIG")
                            val exif = ExifInterface(u)
                            readExifAndXMP(root, selectedIndex, exif)
                        } else if (useCachedOriginal) {
                            // Exif already read, only the displayed file changed
                            refreshSelectedMediaFile()
                        }
                    }
                    // Returning here keeps the download branches below from starting when a full
                    // cached copy exists.
                    return
                }
            }

            // Nothing in the JPEG preview buffer, we need to attempt to download
            if (selected.originalJPGFile == null && selected.previewFile == null) {
                // Neither original nor preview is present: photos also stream their bytes for EXIF
                // in a coroutine, while the preview request below is queued right away.
                lifecycleScope.launch {
                    // Read the metadata straight from the camera
                    if (isPhoto) {
                        fetchFileBytes(root, selectedIndex, mf)
                    }
                }
                // The preview is requested for videos and photos alike. Only the EXIF byte stream
                // above is limited to photos.
                fetchPreview(root, selectedIndex, selected, mf)
                return
            }

            // There's a small preview image, but we should go grab the real file for EXIF
            if (isPhoto && !hasExif) {
                // A preview is already shown, so only the metadata is still missing. Once
                // readExifAndXMP stores it, the next refresh reaches this point with hasExif true
                // and stops.
                fetchFileBytes(root, selectedIndex, mf)
            }
            return
        }
        // Reached only when the camera file lookup failed. The follow-up refresh runs only if the
        // list callback returns files.
        if (retry) {
            Log.d(tag, "mf is NULL??")
            LitchiMediaManager.refreshFileList { _, _, files ->
                if (files != null) {
                    refreshSelectedMediaFile()
                }
            }
        }
    }

    // The camera's preview of the file, cached and shown (RefreshPreviewAction) once it comes
    private fun fetchPreview(root: MediaFile2, selectedIndex: Int?, selected: MediaFile2, mf: MediaFile) {
        // Shows the loading indicator, then queues a preview fetch. The result is handed to
        // RefreshPreviewAction in a lifecycle coroutine together with the root, the sub-index and
        // the selected item.
        loadingPi.visibility = View.VISIBLE
        // The sub-index is wrapped in a Ref.ObjectRef holder, which RefreshPreviewAction receives
        // instead of the plain Int?.
        val index = Ref.ObjectRef<Int>().apply { element = selectedIndex }
        val task = FetchMediaTask(mf, FetchMediaTaskContent.PREVIEW) { fetched, _, error ->
            lifecycleScope.launch { RefreshPreviewAction(this@MediaDetailActivity, error, fetched, root, index, selected).run() }
        }
        // If there is no current camera or media manager, the task is never queued.
        Litchi.getCurrentCamera()?.mediaManager?.scheduler?.moveTaskToEnd(task)
    }

    /**
     * Rebuilds the title and the multi-line description from the given item. It reads the
     * activity's video flag, so onPageSelected must have set it first.
     */
    private fun updateDescription(
        detailActivity: MediaDetailActivity,
        lmf: MediaFile2,
        hasExif: Boolean
    ) {
        if (supportActionBar != null) {
            setTitleText(lmf.fileName)
        }

        // Show the download status somewhere
        val preview = lmf.previewFile != null
        val orig = lmf.originalJPGFile != null

        // Date and time use medium style in the locale from LocaleContextWrapper, matching the
        // wrapped context from attachBaseContext.
        val format = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM, DateFormat.MEDIUM,
            LocaleContextWrapper.getLocale(resources.configuration)
        )
        val dateText: String = format.format(lmf.timeCreated)
        val videoDuration =
            if (detailActivity.video) " - " + DateFormatHelper.formatDuration(
                lmf.videoDuration.toInt(),
                true
            ) else ""
        // The !! calls on exifData here and below are guarded by hasExif, which the caller
        // derives from exifData != null.
        val photoDimension =
            if (hasExif) " - " + lmf.exifData!!.width + "x" + lmf.exifData!!.height else ""
        // Photo details are added only when EXIF is present: dimensions as width x height, then
        // focal length in mm, each joined with " - ".
        val photoFocalLength =
            if (hasExif) " - " + lmf.exifData!!.focalLength + "mm" else ""
        val mediaInfo =
            if (detailActivity.video) lmf.videoResolution + " - " + lmf.videoType + " - " + lmf.encodingType
            else lmf.djiShootPhotoMode + photoDimension + photoFocalLength
        // Maps the EXIF exposure program value read in readExifAndXMP to a short label: 1 gives
        // "M", 2 "Auto", 3 "A", 4 "S". Missing EXIF or any other value gives an empty label.
        val exposureMode = when (lmf.exifData?.exposureMode?.toInt()) {
            1 -> "M"
            2 -> "Auto"
            4 -> "S"
            3 -> "A"
            else -> ""
        }
        // A bias of 0.0 or more gets a "+" in front of the formatted value (0.0 gives "+" then the
        // number). Negative values get no prefix here.
        val exposureBias =
            if (hasExif && lmf.exifData!!.exposureBias >= 0.0) "+" else ""
        // Exposure program 1 labels the bias "M.M". Every other program labels it "EV".
        val exposureLabel = if (!hasExif) "" else
            if (lmf.exifData!!.exposureMode.toInt() == 1) "M.M" else "EV"

        // Photos with EXIF get a second line: program label, ISO, shutter speed followed by "s",
        // aperture after "f/", then the bias label and the signed bias with 2 decimals. Videos and
        // photos without EXIF get nothing.
        val fullInfo = if (detailActivity.video) "" else
            if (hasExif) "\n" + exposureMode + " - ISO " +
                    lmf.exifData!!.iso + " " + DateFormatHelper.formatShutterSpeed(
                lmf.exifData!!.exposureTime
            ) + "s f/" + lmf.exifData!!.aperture + " " + exposureLabel + " " +
                    exposureBias + DateFormatHelper.formatDecimal(
                lmf.exifData!!.exposureBias, 2, true
            ) else ""


        val gpsText = describeGps(lmf)
        // Drone and gimbal attitude lines appear only when a valid GPS line was produced, so they
        // never show without a position.
        val flightAttitudeText = if (gpsText.isEmpty()) "" else describeFlightAttitude(lmf)
        val gimbalAttitudeText = if (gpsText.isEmpty()) "" else describeGimbalAttitude(lmf)
        // Photos show "(original)", "(preview)" or "(loading)" from string resources, checked in
        // that order. Videos show no status.
        val downloadStatus = if (detailActivity.video) "" else
            " (" + (if (orig) getString(R.string.media_gallery_original) else
                if (preview) getString(R.string.media_gallery_preview) else
                    getString(R.string.media_gallery_loading)) + ")"

        // Layout: first line is name, status, size and video duration; second line is the date;
        // third is resolution/type/encoding for videos or shoot mode/dimensions/focal length for
        // photos; then the optional exposure, GPS and attitude lines.
        mediaDescription.text = (lmf.fileName + downloadStatus
                + " - " + Formatter.formatShortFileSize(
            applicationContext, lmf.fileSize
        ) + videoDuration
                + "\n" + dateText + "\n" + mediaInfo + fullInfo
                + gpsText + flightAttitudeText + gimbalAttitudeText)
        // The requestLayout is posted so it runs after the text change has been processed, letting
        // the view resize to the new number of lines.
        mediaDescription.post { mediaDescription.requestLayout() }
    }

    /** Builds a compact rounded drawable with a subtle stroke and tint. */
    private fun createThumbBackground(
        view: View,
        selected: Boolean
    ): GradientDrawable {
        // The selected thumbnail gets a light fill and a 2dp solid white stroke. Others get a dark
        // fill and a 1dp semi-transparent white stroke, both with 2dp corners.
        val bg = GradientDrawable()
        bg.shape = GradientDrawable.RECTANGLE
        bg.cornerRadius = MathUtils.dpToPx(view.resources, 2f).toFloat()

        if (selected) {
            bg.setColor(0x40FFFFFF) // white overlay
            bg.setStroke(
                MathUtils.dpToPx(
                    view.resources,
                    2f
                ), Color.WHITE
            )
        } else {
            // Neutral background for non-selected items
            bg.setColor(0x20000000)
            bg.setStroke(
                MathUtils.dpToPx(
                    view.resources,
                    1f
                ), 0x66FFFFFF
            )
        }
        return bg
    }

    /**
     * Tints an icon and places a rounded chip-style GradientDrawable behind it.
     */
    private fun wrapIconWithBackground(src: Drawable?): Drawable? {
        // Returns null for an item without an icon, so that menu item stays without one.
        if (src == null) return null
        val res = resources
        val pad = MathUtils.dpToPx(res, 6f) // inner padding around the glyph

        // If the original icon has good intrinsic size, keep it.
        val w = src.intrinsicWidth
        val h = src.intrinsicHeight

        val bg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = MathUtils.dpToPx(res, 14f).toFloat() // pill-ish
            // Use theme color to match light/dark
            setColor(surfaceColor)
        }

        // The chip is the glyph's intrinsic size plus 6dp on each side. A 48x48 px icon at 2x
        // density (pad 12 px) gives a 72x72 px chip.
        val intrinsicW = w + 2 * pad
        val intrinsicH = h + 2 * pad
        bg.setSize(intrinsicW, intrinsicH)
        // The glyph is tinted with onSurfaceColor so it contrasts with the surfaceColor chip
        // behind it.
        src.setTint(onSurfaceColor)
        // Inset the glyph so it's centered on the chip
        val inset = InsetDrawable(src, pad)

        // The background is listed first, so it is drawn under the inset glyph.
        return LayerDrawable(arrayOf<Drawable>(bg, inset))
    }

    /**
     * Roots with zero or one sub-item show no strip, so nothing is fetched for them.
     */
    private fun prefetchGroupThumbnails(root: MediaFile2) {
        if (root.subMedias.size <= 1) {
            return
        }
        lifecycleScope.launch {
            for (sub in root.subMedias) {
                // Sub-items that already have a thumbnail are skipped, so repeated page visits
                // only ask for the ones still missing.
                if (sub.thumbnail != null) continue
                // Ask the camera for the missing thumbnail and redraw the strip once it arrives
                val djiFile = LitchiMediaManager.findMediaFile(sub.id.toInt(), false)
                // The thumbnail is requested from the camera file for this sub-item. On success it
                // is copied onto the sub-item and the whole strip is rebound on the UI thread.
                // Failures leave the placeholder in place.
                djiFile?.fetchThumbnail { error ->
                    if (error == null) {
                        // the strip draws the sub's own thumbnail
                        sub.thumbnail = djiFile.thumbnail
                        runOnUiThread { binding.media.adapter?.notifyDataSetChanged() }
                    }
                }
            }
        }
    }

    // update the group strip
    private fun updateGroupStrip(mf: MediaFile2) {
        // Shows the strip only for groups of more than one item, and only while the action bar is
        // showing. Otherwise it stays hidden until setChromeVisible shows it again.
        val subs = mf.subMedias
        if (subs.size > 1) {
            binding.groupStrip.visibility =
                if (supportActionBar != null && supportActionBar!!.isShowing) View.VISIBLE else View.GONE

            // The layout manager is installed once and reused for every later group. Its scroll
            // check reads the current root each time: 3 sub-items do not scroll, 6 do.
            if (binding.media.layoutManager == null) {
                // Disable scrolling unless more than 4 items
                binding.media.layoutManager =
                    object : LinearLayoutManager(this@MediaDetailActivity, LinearLayoutManager.HORIZONTAL, false) {
                        override fun canScrollHorizontally(): Boolean {
                            val m = viewModel.dataSource.findMedia(mediaId, -1)
                            val n = m?.subMedias?.size ?: 0
                            return n > 4
                        }
                    }
            }

            // A new adapter is attached on each call. Its count and bindings read the current root
            // from the ViewModel, so they follow deletions and later page changes.
            binding.media.adapter = object : RecyclerView.Adapter<ThumbnailViewHolder>() {
                private fun bindItem(
                    holder: ThumbnailViewHolder,
                    i: Int
                ) {
                    // The !! requires the current root to still exist whenever a row is bound.
                    val parent = viewModel.dataSource.findMedia(mediaId, -1)!!
                    val subs = parent.subMedias

                    val sub = subs[i]
                    val thumb = sub.thumbnail

                    if (thumb != null) {
                        holder.imageView.setImageBitmap(thumb)
                    } else {
                        holder.imageView.setImageResource(
                            R.drawable.baseline_image_placeholder
                        )
                    }

                    // selectedMediaIndex must be a valid index into subs. The row whose id matches
                    // that entry gets the selected border.
                    val selectedId = subs[parent.selectedMediaIndex].id

                    val isSelected = sub.id == selectedId
                    holder.imageView.background =
                        createThumbBackground(holder.imageView, isSelected)

                    // A tap selects the tapped sub-item, then rebinds every row so all borders
                    // match the new selection.
                    holder.itemView.setOnClickListener {
                        selectItem(parent, i)
                        // Force rebind proactively
                        binding.media.adapter?.notifyDataSetChanged()
                    }
                }

                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): ThumbnailViewHolder {
                    // Each cell is 4:3 and sized from the strip's fixed layout height. A height of
                    // 90 px gives a 120x90 cell, and CENTER_INSIDE fits the bitmap within the 2dp
                    // padding.
                    val iv = ImageView(parent.context)
                    // 4:3 size; width derived from the strip height
                    val stripH = binding.groupStrip.layoutParams.height
                    val selW = (stripH * 4f / 3f).toInt()
                    val selH = stripH
                    val lp =
                        ViewGroup.LayoutParams(selW, selH)
                    iv.layoutParams = lp
                    iv.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    // Give a tiny inner padding so thumbnails aren't edge-to-edge
                    val pad = MathUtils.dpToPx(iv.resources, 2f)
                    iv.setPadding(pad, pad, pad, pad)
                    return ThumbnailViewHolder(iv)
                }

                // Returns 0 when the current root is gone, so the strip shows no rows instead of
                // binding stale ones.
                override fun getItemCount(): Int {
                    // Always read from VM instead of closed-over `subs`
                    val parent = viewModel.dataSource.findMedia(mediaId, -1)
                    return parent?.subMedias?.size ?: 0
                }

                override fun onBindViewHolder(
                    holder: ThumbnailViewHolder,
                    position: Int
                ) {
                    bindItem(holder, position)
                }
            }
        } else {
            binding.groupStrip.visibility = View.GONE
        }
    }

    private class ThumbnailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cell built in onCreateViewHolder is itself the ImageView, so the cast always matches
         * views made by that adapter.
         */
        val imageView: ImageView = view as ImageView
    }

    /**
     * Select item i on the passed-in rootLMF and refresh UI.
     */
    private fun selectItem(rootLMF: MediaFile2, i: Int) {
        // Only do the minimal rebinding here
        if (rootLMF.selectedMediaIndex != i) {
            // When the selection changes, only the old and new rows are notified, so just their
            // borders are redrawn. A negative old index is not notified.
            val rv = binding.media
            val adapter = rv.adapter
            if (adapter != null) {
                // Old selected index (if any) should be notified to update border
                if (rootLMF.selectedMediaIndex >= 0)
                    adapter.notifyItemChanged(rootLMF.selectedMediaIndex)
                // New selected index should be notified
                adapter.notifyItemChanged(i)
            }
        }
        // The ViewModel index is updated first, so the refresh that follows finds and displays the
        // newly chosen sub-item.
        viewModel.updateIndex(rootLMF.id, i)
        refreshSelectedMediaFile()
    }

    /**
     * For videos, the slider range and the duration label are set from the item's videoDuration in
     * seconds. For non-video items they are left as they were.
     */
    private fun updatePlaybackSlider(mf: MediaFile2) {
        if (video) {
            playbackSlider.valueTo = mf.videoDuration.toFloat()
            playbackDuration.text = DateFormatHelper.formatDuration(mf.videoDuration.toInt(), true)
            playbackSlider.value = min(0f, mf.videoDuration.toFloat())
            playbackCurrtime.text = DateFormatHelper.formatDuration(playbackSlider.value.toInt(), true)
        }
        // Control visibility follows the action bar, so a page change keeps the controls in step
        // with the rest of the chrome.
        setPlaybackControlsVisible((supportActionBar?.isShowing == true))
    }

    private fun updatePlaybackControls(showControls: Boolean) {
        // Non-video items never show the button. With the chrome hidden, a video hides the button
        // only while the texture view is shown, so a paused or stopped video can still be tapped
        // to play.
        playbackBtn.visibility = if (video) {
            if (!showControls) {
                if (playbackTextureView.isShown) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            } else {
                View.VISIBLE
            }
        } else {
            View.GONE
        }
        // The seek bar shows only for videos with the chrome visible, and only if the description
        // is visible too. setChromeVisible therefore sets the description visibility before it
        // calls this method.
        playbackSliderLy.visibility =
            if (video && showControls) {
                if (mediaDescription.visibility == View.VISIBLE) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } else {
                View.GONE
            }
    }

    /**
     * The state is stored immediately, for togglePlayback and stopVideoPlayback to read, while the
     * UI update is posted to the UI thread.
     */
    override fun onUpdate(p: MediaManager.VideoPlaybackState) {
        playbackState = p
        runOnUiThread { updatePlaybackUi(p) }
    }

    /**
     * Update play/pause button icon and keep the slider/time in sync.
     */
    private fun updatePlaybackUi(state: MediaManager.VideoPlaybackState) {
        // Button icon
        playbackBtn.setImageDrawable(
            AppCompatResources.getDrawable(
                applicationContext,
                if (state.playbackStatus == MediaFile.VideoPlaybackStatus.PLAYING)
                    R.drawable.ic_baseline_pause_circle_outline_80
                else
                    R.drawable.ic_baseline_play_circle_outline_80
            )
        )
        // The slider follows playback only while the file is playing and the user is not dragging.
        // A paused or stopped state changes just the button icon.
        if (!sliderTracking &&
            state.playbackStatus == MediaFile.VideoPlaybackStatus.PLAYING &&
            state.playingMediaFile != null
        ) {
            // Keep time label in sync
            playbackSlider.valueTo = state.playingMediaFile.durationInSeconds
            playbackDuration.text = DateFormatHelper.formatDuration(
                state.playingMediaFile.durationInSeconds.toInt(),
                true
            )
            // Clamps the position to the duration so the value never goes past valueTo, which
            // Slider requires. A report of 61.2 s for a 60.0 s file sets 60.0.
            playbackSlider.value = min(
                state.playingPosition,
                state.playingMediaFile.durationInSeconds
            )
            playbackCurrtime.text = DateFormatHelper.formatDuration(playbackSlider.value.toInt(), true)
        }
    }

    /**
     * Streams the file's bytes from offset 0 into memory and reads EXIF from the buffer. Each
     * result goes to readExifAndXMP once.
     */
    fun fetchFileBytes(
        rootLMF: MediaFile2,
        selectedIndex: Int?,
        djiFile: MediaFile
    ) {
        // Early parsing depends on the root's media type, not the selected sub-item's type.
        val isJpeg = rootLMF.mediaType == LitchiMediaType.JPEG
        var exifRead = false
        // Every received chunk is appended here until EXIF has been read. The whole buffer is
        // parsed again on each attempt.
        val outputStream = ByteArrayOutputStream()

        djiFile.fetchFileByteData(0, object : DownloadListener<String> {
            override fun onStart() {}

            override fun onRateUpdate(total: Long, current: Long, persize: Long) {}

            override fun onRealtimeDataUpdate(data: ByteArray, position: Long, isLastPack: Boolean) {
                // After one successful read, later packets are dropped and not buffered.
                if (exifRead) return
                outputStream.write(data)
                // JPEG metadata sits at the start of the file, so it can be read before the transfer ends
                if (!isJpeg && !isLastPack) return
                try {
                    val exif = ExifInterface(ByteArrayInputStream(outputStream.toByteArray()))
                    // A JPEG is accepted as soon as the buffer yields a pixel X dimension above 0,
                    // for example after the first chunk. Other types are read once, at the last
                    // packet. A parse failure just waits for more data.
                    if (isLastPack || exif.getAttributeInt(ExifInterface.TAG_PIXEL_X_DIMENSION, 0) > 0) {
                        exifRead = true
                        readExifAndXMP(rootLMF, selectedIndex, exif)
                    }
                } catch (e: Exception) {
                    Log.d(tag, "fetchFileByteData: exif not readable: ${e.message}")
                }
            }

            override fun onProgress(total: Long, current: Long) {}

            override fun onSuccess(result: String?) {}

            // Failures are only logged. No EXIF is stored, so the description stays without photo
            // details.
            override fun onFailure(error: DJIError?) {
                Log.d(tag, "fetchFileByteData err: ${error?.description}")
            }
        })
    }

    /**
     * Reads the displayed fields from the parsed EXIF and parses any XMP packet. Both go to the
     * ViewModel for this root and sub-index, followed by a refresh.
     */
    fun readExifAndXMP(rootLMF: MediaFile2, selectedIndex: Int?, exif: ExifInterface) {
        val imageWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
        val imageLength = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
        val pixelX = exif.getAttributeInt(ExifInterface.TAG_PIXEL_X_DIMENSION, 0)
        val pixelY = exif.getAttributeInt(ExifInterface.TAG_PIXEL_Y_DIMENSION, 0)
        // The pixel dimension tags win over the image size tags. PixelXDimension 0 with ImageWidth
        // 4000 gives a width of 4000.
        val width = if (pixelX > 0) pixelX else imageWidth
        val height = if (pixelY > 0) pixelY else imageLength

        val exposureTime =
            exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0.0)
        // ISO, aperture, focal length, 35 mm focal length and the exposure program default to -1
        // when the tag is missing. Exposure time and bias default to 0.
        val iso =
            exif.getAttributeInt(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, -0x1)
        val aperture =
            exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, -1.0)
        val exposureBias = exif.getAttributeDouble(
            ExifInterface.TAG_EXPOSURE_BIAS_VALUE,
            0.0
        )
        // The exposure program is stored as a Short. A missing tag becomes -1, which
        // updateDescription shows as an empty label.
        val mode =
            exif.getAttributeInt(ExifInterface.TAG_EXPOSURE_PROGRAM, -0x1)
                .toShort()
        val flen = exif.getAttributeDouble(
            ExifInterface.TAG_FOCAL_LENGTH,
            -1.0
        )
        val flen35 =
            exif.getAttributeInt(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM, -0x1)

        // A missing XMP packet gives null, so the GPS and attitude lines stay empty for this item.
        val xmpBytes = exif.getAttributeBytes(ExifInterface.TAG_XMP)
        val xmp = when {
            xmpBytes != null -> {
                XmpParser.parse(xmpBytes)
            }

            else -> null
        }

        // Runs on the lifecycle scope, so the ViewModel write and the refresh happen in order
        // after the byte-stream callback returns.
        lifecycleScope.launch {
            viewModel.updateFileState(
                rootLMF.id,
                selectedIndex,
                ExifData(
                    width,
                    height,
                    exposureTime,
                    iso,
                    aperture,
                    exposureBias,
                    mode,
                    flen,
                    flen35
                ),
                xmp
            )
            // This refresh sees exifData set, so hasExif is true and it takes neither
            // EXIF-reading branch again. That ends the fetch-then-refresh cycle.
            refreshSelectedMediaFile()
        }

    }

    /**
     * Returns 1 when the stored "unit" preference is 2, otherwise 0. The result is passed to
     * formatAltitude.
     */
    private fun unitPreference(): Int {
        val sharedPreferences =
            getSharedPreferences(this.packageName, MODE_PRIVATE)
        return if (sharedPreferences.getInt("unit", 0) == 2) 1 else 0
    }

    /**
     * Needs all three flight angles in the XMP data to parse as numbers. If any one is missing or
     * not numeric, the line is empty.
     */
    private fun describeFlightAttitude(media: MediaFile2): String {
        val xmp = media.xmpData ?: return ""

        val yaw = xmp.get(
            "FlightYawDegree"
        )?.toDoubleOrNull()

        val pitch = xmp.get(
            "FlightPitchDegree"
        )?.toDoubleOrNull()

        val roll = xmp.get(
            "FlightRollDegree"
        )?.toDoubleOrNull()

        return when {
            yaw != null && pitch != null && roll != null ->
                "\n" + attitudeText(
                    yaw,
                    pitch,
                    roll, getString(R.string.drone)
                )

            else -> ""
        }
    }

    /**
     * Same rule as the flight attitude, using the three gimbal angle keys and the gimbal label.
     */
    private fun describeGimbalAttitude(media: MediaFile2): String {
        val xmp = media.xmpData ?: return ""

        val yaw = xmp.get(
            "GimbalYawDegree"
        )?.toDoubleOrNull()

        val pitch = xmp.get(
            "GimbalPitchDegree"
        )?.toDoubleOrNull()

        val roll = xmp.get(
            "GimbalRollDegree"
        )?.toDoubleOrNull()
        return when {
            yaw != null && pitch != null && roll != null ->
                "\n" + attitudeText(
                    yaw,
                    pitch,
                    roll, getString(R.string.gimbal)
                )

            else -> ""
        }
    }

    /**
     * Builds one line: the type label, then yaw, pitch and roll, each with its localized label,
     * formatted to one decimal place and followed by a degree sign.
     */
    private fun attitudeText(
        yaw: Double?,
        pitch: Double?,
        roll: Double?,
        type: String
    ): String {
        if (yaw == null || pitch == null || roll == null) return ""
        return """$type ${getString(R.string.yaw)} ${
            DateFormatHelper.formatDecimal(
                yaw,
                1,
                true
            )
        }°, ${getString(R.string.pitch)} ${
            DateFormatHelper.formatDecimal(
                pitch,
                1,
                true
            )
        }°, ${getString(R.string.roll)} ${DateFormatHelper.formatDecimal(roll, 1, true)}°"""
    }

    /**
     * Needs latitude, longitude and relative altitude to parse, and the position to pass
     * isValidLocation. Otherwise the GPS line and both attitude lines are left out.
     */
    private fun describeGps(media: MediaFile2): String {
        val xmp = media.xmpData ?: return ""

        val lat = xmp.get(
            "GpsLatitude"
        )?.toDoubleOrNull()

        val lng = xmp.get(
            "GpsLongitude"
        )?.toDoubleOrNull()

        val alt = xmp.get(
            "RelativeAltitude"
        )?.toDoubleOrNull()

        // Missing coordinates become 0.0 only so the Location can be built. The check below still
        // requires both to be non-null.
        val loc = Location(null as String?).apply {
            latitude = lat ?: 0.0
            longitude = lng ?: 0.0
        }

        return when {
            lat != null && lng != null && alt != null && MathUtils.isValidLocation(loc) -> {
                val altRel =
                    DateFormatHelper.formatAltitude(
                        unitPreference(),
                        alt,
                        true,
                        true
                    )

                "\n${lat}, ${lng}, ${altRel}"
            }
            else -> "" // invalid location: return empty = no marker, no text
        }
    }

    /**
     * Shows or hides the description, the group strip and the action bar together. The strip is
     * shown only when the current item is a group, but it is always hidden.
     */
    private fun setChromeVisible(visible: Boolean) {
        if (visible) {
            mediaDescription.visibility = View.VISIBLE
            if (showGroupStrip) {
                binding.groupStrip.visibility = View.VISIBLE
            }
            supportActionBar?.show()
        } else {
            mediaDescription.visibility = View.GONE
            binding.groupStrip.visibility = View.GONE
            supportActionBar?.hide()
        }
        // Goes last because the seek bar's visibility depends on the description visibility set
        // just above.
        setPlaybackControlsVisible(visible)
    }

    /**
     * Posted to the UI thread because this is also reached from paths that may run off it.
     */
    private fun setPlaybackControlsVisible(visible: Boolean) {
        runOnUiThread { updatePlaybackControls(visible) }
    }

    private fun setTitleText(text: String) {
        titleView?.text = text
    }

    /**
     * Downloads the item's original into the cache. The callback gets the file only on success,
     * and the view is refreshed in both cases so the status and displayed file update.
     */
    fun downloadOriginalWithCallback(
        lmf: MediaFile2,
        fromMenu: Boolean,
        callback: ((File, MediaFile2) -> Unit)? = null
    ) {
        LitchiMediaManager.downloadOneMediaFileToCache(this, lmf, false) { file: File? ->
            lifecycleScope.launch {
                // Hand the downloaded original to the caller and refresh the view
                if (file != null) {
                    callback?.invoke(file, lmf)
                }
                refreshSelectedMediaFile()
            }
        }
    }

    // --- Menu tint + background ---
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        // Inflates the detail menu. Whether refresh is shown depends on the model code compared
        // below.
        inflater.inflate(R.menu.menu_mediadetail_actions, menu)
        // Refresh is only offered for one aircraft model
        val showRefresh =
            Litchi.getModelCode(true) == 36
        // findItem must find action_refresh in the inflated menu resource, otherwise this call
        // fails.
        menu.findItem(R.id.action_refresh).setVisible(showRefresh)
        tintMenuIcons(menu)
        return true
    }

    private fun tintMenuIcons(menu: Menu) {
        // Every menu item's icon is replaced by a chip-backed, tinted copy. Items without an icon
        // keep none.
        for (i in 0 until menu.size()) {
            val item: MenuItem = menu.getItem(i)
            val src = item.icon

            // Wrap so it always renders a rounded chip background behind the glyph
            item.icon = wrapIconWithBackground(src)
        }
    }

    override fun onDestroy() {
        Log.d(tag, "on destroy")

        // Unregistered first, so no page change can start new lookups or fetches while the
        // activity is torn down.
        pager?.unregisterOnPageChangeCallback(pageChangeCallback)

        // Emptying the cache drops its references to thumbnails. The bitmaps still attached to
        // live pager views are recycled below.
        memoryCache.evictAll()

        try {
            // Get the actual bitmaps from pager views before destroying them
            val pagerRecyclerView = pager?.getChildAt(0) as? RecyclerView
            if (pagerRecyclerView != null) {
                // Goes through the pager's currently attached pages. Each page is cleared inside
                // its own try, so one failure does not stop the rest.
                for (i in 0 until pagerRecyclerView.childCount) {
                    val child = pagerRecyclerView.getChildAt(i)
                    try {
                        val holder = pagerRecyclerView.getChildViewHolder(child)
                        val photoView = if (holder is LitchiMediaFilePagerAdapter.LitchiMediaFilePagerViewHolder) {
                            holder.imageView
                        } else {
                            // For other holder types, the image view is looked up by its id in the
                            // page layout.
                            child.findViewById<ImageView>(R.id.mediafile_photoview)
                        }
                        val drawable = photoView.drawable
                        if (drawable is BitmapDrawable) {
                            val bitmap = drawable.bitmap
                            if (bitmap != null) {
                                try {
                                    // The drawable is removed from the view before the bitmap is
                                    // recycled, so the view never draws a recycled bitmap.
                                    photoView.setImageDrawable(null)
                                    if (!bitmap.isRecycled) {
                                        bitmap.recycle()
                                        Log.d(tag, "onDestroy: recycled pager bitmap")
                                    }
                                } catch (e: Exception) {
                                    Log.w(tag, "onDestroy: failed recycling pager bitmap: ${e.message}")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.w(tag, "onDestroy: failed clearing child view at index $i: ${e.message}")
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(tag, "onDestroy: error cleaning pager bitmaps: ${e.message}")
        }

        // Playback is stopped and the texture view switched off before the playback listener is
        // removed below.
        this.stopVideoPlayback()

        restoreChromeJob?.cancel()

        Litchi.getCurrentCamera()?.mediaManager?.removeMediaUpdatedVideoPlaybackStateListener(this)

        super.onDestroy()
    }

    /**
     * Sends stop only when the last state was playing or paused. The texture view is always
     * switched off, even when no state was ever received.
     */
    fun stopVideoPlayback() {
        val status = playbackState?.playbackStatus
        // Skip stop if already stopped/idle
        if (status == MediaFile.VideoPlaybackStatus.PLAYING ||
            status == MediaFile.VideoPlaybackStatus.PAUSED) {
            Litchi.getCurrentCamera()?.mediaManager?.stop { err ->
                Log.d(tag, "stopVideoMediaFile err: ${err?.description}")
            }
        }
        playbackTextureView.setOn(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            // Asks for confirmation, then deletes the current item. On success it either refreshes
            // the remaining group or waits for the pager to show another item.
            R.id.action_delete -> {
                val lmf = viewModel.dataSource.findMedia(mediaId)
                if (null != lmf) {

                    Utils.showDialog(
                        this,
                        getString(R.string.dialog_media_delete_confirm_title),
                        getString(R.string.dialog_media_delete_confirm_msg_single),
                        getString(R.string.btn_delete),
                        getString(R.string.btn_cancel),
                        null, { di, _ ->
                            di.dismiss()
                            loadingPi.visibility = View.VISIBLE
                            LitchiMediaManager.deleteMediaFiles(
                                this, listOf(lmf)
                            ) { i, err ->
                                runOnUiThread {
                                    loadingPi.visibility = View.GONE
                                    // A result of 0 means success. 2 shows the "files not found"
                                    // message, and any other value shows err, or the unknown error
                                    // text when err is null.
                                    if (i == 0) {
                                        val snack = Utils
                                            .makeSnackbar(
                                                this,
                                                getString(R.string.info_files_deleted_successfully, 1),
                                                1000
                                            )
                                        snack?.show()

                                        // For a sub-item of a group whose parent still has
                                        // sub-items, the pager page stays. Only the strip and the
                                        // description are refreshed.
                                        if (lmf.groupId > 0) {
                                            val parent =
                                                viewModel.dataSource.findMedia(
                                                    lmf.groupId, -1
                                                )
                                            if (null != parent && !parent.subMedias.isEmpty()) {
                                                // Subgroups remaining, update UI and return
                                                binding.media.adapter?.notifyDataSetChanged()

                                                refreshSelectedMediaFile()
                                                return@runOnUiThread
                                            }
                                        }
                                        // Wait for the pager to settle, then defer to onPageSelected
                                        thread {
                                            // Polls up to 20 times, 100 ms apart (about 2
                                            // seconds), until the pager's current item no longer
                                            // has the deleted id.
                                            for (attempt in 0 until 20) {
                                                // The pager state is read on the main thread while
                                                // this background thread blocks.
                                                val (position, id) = runBlocking(Dispatchers.Main) {
                                                    val current = pager?.currentItem ?: 0
                                                    // Clamps to the last index after the list shrinks.
                                                    // Deleting the last of 5 items with currentItem 4
                                                    // gives min(4, 3) = 3.
                                                    val pos = min(
                                                        current,
                                                        (pager?.adapter as LitchiMediaFilePagerAdapter).itemCount - 1
                                                    )
                                                    pos to (pager?.adapter as LitchiMediaFilePagerAdapter).getItem(pos).id
                                                }
                                                // Once the item at that position differs from the
                                                // deleted one, onPageSelected is run on the main
                                                // thread so the flags, description and strip follow
                                                // the new item.
                                                if (mediaId == null || id != mediaId) {
                                                    Log.d(tag, "force calling onPageSelected to position=$position")
                                                    // Launched on the main dispatcher because
                                                    // onPageSelected touches views and the ViewModel
                                                    // lookups used by the UI.
                                                    lifecycleScope.launch(Dispatchers.Main) {
                                                        pageChangeCallback.onPageSelected(position)
                                                    }
                                                    break
                                                }
                                                Thread.sleep(100)
                                            }
                                        }
                                    } else {
                                        val errorMessage = if (i == 2) {
                                            getString(R.string.error_files_not_found)
                                        } else {
                                            err ?: getString(R.string.error_unknown)
                                        }
                                        Utils.showDialog(
                                            this,
                                            getString(R.string.error),
                                            getString(
                                                R.string.dialog_media_delete_error,
                                                errorMessage
                                            ),
                                            getString(R.string.btn_ok),
                                            null,
                                            null,
                                            { _, _ -> },
                                            null,
                                            null,
                                            null, false
                                        )
                                    }
                                }
                            }
                        },
                        { di, _ ->
                            di.dismiss()
                        }
                    )
                }
                return true
            }

            R.id.action_download -> {
                Log.d(tag, "action download with pagerId=$mediaId")
                // Always refresh to current selected item
                val lmf = viewModel.dataSource.findMedia(mediaId)
                // The original is copied to the gallery with the item's file name and size once
                // the cached download completes.
                if (null != lmf) {
                    downloadOriginalWithCallback(lmf, true) { u, _ ->
                        LitchiMediaManager
                            .copyOneFileToGallery(this, u, lmf.fileName, lmf.fileSize)
                    }
                }
                return true
            }

            // Deletes any cached copy, clears the item's download state in the ViewModel, then
            // downloads again with no follow-up action. The refresh in
            // downloadOriginalWithCallback then shows the new file.
            R.id.action_refresh -> {
                val lmf = viewModel.dataSource.findMedia(mediaId)
                if (null != lmf) {
                    val file = LitchiMediaManager.getCachedMediaFile(this, lmf)
                    file?.delete()
                    // The !! relies on mediaId being set, which holds whenever the lookup just
                    // above found an item.
                    viewModel.setDownloadFile(mediaId!!, null, null)
                    downloadOriginalWithCallback(lmf, true)
                }
                return true
            }

            R.id.action_share -> {
                val lmf = viewModel.dataSource.findMedia(mediaId)
                if (null != lmf) {
                    // Sharing also goes through the cached download, so the file handed to
                    // shareOne is the full original.
                    downloadOriginalWithCallback(lmf, true) { u, _ ->
                        LitchiMediaManager.shareOne(this, u)
                    }
                }
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    // Force immersive each time we resume
    override fun onResume() {
        super.onResume()
        // Hides the system bars on every resume, since returning from another screen may have
        // shown them again.
        Utils.hideSystemBars(window)
    }

    // Re-apply immersive mode whenever window focus changes
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the system bars again on every focus change, including dialogs such as the delete
        // confirmation closing.
        Utils.hideSystemBars(window)
    }

}

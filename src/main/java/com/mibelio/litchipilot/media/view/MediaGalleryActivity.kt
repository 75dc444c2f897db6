/*
 * Shows the camera's media files in a six-column grid, lets the user select items or whole date
 * sections, and runs delete, share or download on the selection through LitchiMediaManager. On
 * start it switches the camera to MEDIA_DOWNLOAD mode. When that call returns, it registers the
 * media manager listeners and loads the file list into MediaViewModel, whose items LiveData feeds
 * the adapter and the title count. A SelectionTracker drives a contextual ActionMode: the first
 * selection change starts it, and its title shows the count and the total byte size. Finishing the
 * mode clears the selection. On destroy it removes the listeners, suspends and empties the fetch
 * scheduler, and sets the camera back to the mode passed in the "camMode" extra.
 */
package com.mibelio.litchipilot.media.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Consumer
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnetra.visionplus.Litchi
import com.mibelio.litchifordji.R
import com.mibelio.litchipilot.media.model.DataItem
import com.mibelio.litchipilot.media.model.LitchiMediaFileGalleryAdapter
import com.mibelio.litchipilot.media.model.LitchiMediaManager
import com.mibelio.litchipilot.media.model.MediaFileKeyProvider
import com.mibelio.litchipilot.media.model.MediaViewModel
import com.mibelio.litchipilot.media.model.MediaViewModelFactory
import com.mibelio.litchipilot.util.MathUtils
import com.mibelio.litchipilot.util.Utils
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.textfield.TextInputLayout
import databinding.MediaGalleryBinding
import dji.common.camera.SettingsDefinitions
import dji.sdk.media.FetchMediaTaskScheduler
import dji.sdk.media.MediaManager
import locale.LocaleContextWrapper
import app.media.MediaFile2

class MediaGalleryActivity : AppCompatActivity(), ActionMode.Callback {
    /**
     * Log tag, taken from the runtime class's simple name.
     */
    val tag = this::class.java.simpleName

    private lateinit var binding : MediaGalleryBinding
    private lateinit var loadingPi : CircularProgressIndicator
    private lateinit var titleTv : TextView
    private lateinit var storageMenu: TextInputLayout
    private lateinit var storageDropdown: AutoCompleteTextView

    /**
     * The factory takes no arguments, so the view model is built without constructor state from
     * this activity.
     */
    private val viewModel : MediaViewModel by viewModels { MediaViewModelFactory() }
    /**
     * Null whenever no contextual mode is showing; the selection observer uses this to decide
     * whether to start a new one.
     */
    private var actionMode : ActionMode? = null

    private lateinit var mSelectionTracker : SelectionTracker<Long>
    /**
     * Set in onCreate from the launching intent and read in restoreFileListState, so onDestroy
     * depends on onCreate having run.
     */
    private lateinit var restoreCameraMode: SettingsDefinitions.CameraMode

    /**
     * Only logs state changes; kept as a field so the same instance can be passed to both add and
     * remove calls.
     */
    private val fileListStateListener = MediaManager.FileListStateListener  { state ->
        Log.d(tag, "fileListStateListener: $state")
    }

    /**
     * Registered as the storage location listener and, like the field above, only logs.
     */
    private val storageLocationListener = MediaManager.FileListStateListener { state ->
        Log.d(tag, "storageLocationListener: $state")
    }

    /**
     * Makes view type 0 fill all 6 grid columns, so it takes a whole row, while every other type
     * takes one cell, giving 6 cells per row.
     */
    class GridSpanSizeLookup(private val adapter: LitchiMediaFileGalleryAdapter) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            when(adapter.getItemViewType(position)) {
                0 -> return 6
            }
            return 1
        }
    }

    /**
     * Appends a disabled, always-shown menu item whose action view is a transparent 20dp spacer,
     * leaving a gap at the end of the action bar.
     */
    private fun ensureEndSpacer(menu: Menu) {
        // Looks for an action view already tagged "endSpacer", so repeated calls on the same menu
        // add only one spacer.
        for (i in 0 until menu.size()) {
            menu.getItem(i).actionView?.let {
                if (it.tag == "endSpacer") return
            }
        }

        val spacerItem = menu.add(0, 0, 0, "")
        spacerItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        spacerItem.isEnabled = false

        val spacer = View(this)
        // The width is 20dp converted to pixels for this device's density, and the height fills
        // the bar.
        spacer.layoutParams = android.view.ViewGroup.LayoutParams(
            MathUtils.dpToPx(spacer.resources,20f),
            android.view.ViewGroup.LayoutParams.MATCH_PARENT
        )
        spacer.setBackgroundColor(Color.TRANSPARENT)
        spacer.isClickable = false
        spacer.tag = "endSpacer"

        spacerItem.actionView = spacer
    }

    /**
     * Wraps the base context with LocaleContextWrapper before anything else uses it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase))
    }

    /**
     * Turns the selected keys into a flat list of media files, then runs the action for the tapped
     * menu item. Returns true once an action is started, and false when nothing is selected, the
     * item is null or its id is not handled.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {

        val selectionTracker = mSelectionTracker
        val selectionSize = selectionTracker.selection.size()
        Log.d(tag, "selection size: $selectionSize: ${selectionTracker.selection}")

        val selectedKeys = selectionTracker.selection.toList()
        var mediaFiles : MutableList<MediaFile2>

        if (selectedKeys.isNotEmpty() && item != null) {
            mediaFiles = arrayListOf()

            // Group entries are replaced by their sub-medias, so one selected group of 3 files
            // plus one single file gives 4 files, and cnt is 4. Keys that findMedia cannot resolve
            // are skipped.
            selectedKeys.forEach { id ->
                viewModel.dataSource.findMedia(id, -1)?.let { galleryItem ->
                    if (galleryItem.isGroup) {
                        mediaFiles.addAll(galleryItem.subMedias)
                    } else {
                        mediaFiles.add(galleryItem)
                    }
                }
            }

            val cnt = mediaFiles.size

            when (item.itemId) {
                R.id.action_delete -> {
                    // The singular text is used only when exactly one file results after groups
                    // are expanded; otherwise the count goes into the plural format string.
                    val msg = if (cnt == 1) {
                        getString(R.string.dialog_media_delete_confirm_msg_single)
                    } else {
                        getString(R.string.dialog_media_delete_confirm_msg_multiple, cnt)
                    }
                    val activity = this
                    Utils.showDialog(this,
                        getString(R.string.dialog_media_delete_confirm_title),
                        msg,
                        getString(R.string.btn_delete),
                        getString(R.string.btn_cancel),
                        positiveClickListener = { dialog, _ ->
                            dialog.dismiss()

                            loadingPi.visibility = View.VISIBLE

                            LitchiMediaManager.deleteMediaFiles(
                                activity,
                                mediaFiles
                            ) { resultCode, errorMessage ->
                                runOnUiThread {
                                    // Finishing the mode also clears the selection through
                                    // onDestroyActionMode, whatever the result code.
                                    actionMode?.finish()

                                    loadingPi.visibility = View.GONE

                                    fun showError(errorText: String) {
                                        Utils.showDialog(activity,
                                            getString(R.string.error),
                                            getString(R.string.dialog_media_delete_error, errorText),
                                            getString(R.string.btn_ok),
                                            positiveClickListener = { _, _ -> },
                                            cancelable = false)
                                    }

                                    // 0 is success, 2 means the files were not found, and anything
                                    // else shows errorMessage or a generic error.
                                    when(resultCode) {

                                        0 -> {
                                            // makeSnackbar may return null, so show is called only
                                            // on a non-null snackbar; 1000 is passed as the
                                            // duration.
                                            val snackbar = Utils.makeSnackbar(
                                                activity,
                                                getString(
                                                    R.string.info_files_deleted_successfully,
                                                    cnt
                                                ), 1000
                                            )
                                            snackbar?.show()
                                        }

                                        2 -> {
                                            showError(getString(R.string.error_files_not_found))
                                        }

                                        else -> {
                                            showError(errorMessage ?: getString(R.string.error_unknown))
                                        }
                                    }
                                }
                            }
                        },
                        negativeClickListener = { dialog, _ ->
                            dialog.dismiss()
                        }
                    )
                    return true
                }

                R.id.action_share -> {
                    // Share first copies the selected files into the cache, and then passes the
                    // returned list to shareFiles.
                    LitchiMediaManager.downloadMediaFilesToCache(this, mediaFiles) { downloaded ->
                        Log.d(tag, "finished downloading ${downloaded?.size} files")
                        runOnUiThread {

                            // A null result shows nothing and only ends the mode. An empty list
                            // shows the retry snackbar.
                            if (downloaded != null) {
                                if (downloaded.isNotEmpty()) {
                                    LitchiMediaManager.shareFiles(this, downloaded)

                                } else {
                                    val snackbar = Utils.makeSnackbar(this, getString(R.string.error_download_failed_try_again), 1000)
                                    snackbar?.show()
                                }
                            }

                            actionMode?.finish()
                        }
                    }
                    return true
                }

                R.id.action_download -> {
                    LitchiMediaManager.downloadMediaFilesToCache(this, mediaFiles) { downloaded ->
                        Log.d(tag, "finished downloading ${downloaded?.size} files")
                        runOnUiThread {

                            if (downloaded != null) {
                                if (downloaded.isNotEmpty()) {
                                    // The names and the summed fileSize come from every selected
                                    // file, not only the ones that were downloaded. For example, 2
                                    // files of 3,000,000 and 1,000,000 bytes pass 4,000,000 even
                                    // if just one of them was downloaded.
                                    LitchiMediaManager.copyFilesToGallery(this, downloaded, mediaFiles.map { it.fileName }, mediaFiles.sumOf { it.fileSize} )

                                } else {
                                    val snackbar = Utils.makeSnackbar(this, getString(R.string.error_download_failed_try_again), 1000)
                                    snackbar?.show()
                                }
                            }

                            actionMode?.finish()
                        }
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Inflates the gallery action menu into the contextual bar and adds the end spacer. Returning
     * true lets the mode start.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        val inflater = mode?.menuInflater
        inflater?.inflate(R.menu.menu_mediagallery_actions, menu)
        menu?.let { ensureEndSpacer(it) }

        return true
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(tag, "on create")

        // Falls back to 0 when the extra is absent; find maps the int to the mode restored on
        // destroy.
        restoreCameraMode = SettingsDefinitions.CameraMode.find(intent.getIntExtra("camMode", 0))

        binding = MediaGalleryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Toolbar setup
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The title view is inflated without attaching it to the toolbar, because it is installed
        // below as the action bar's custom view.
        val titleContainer = layoutInflater.inflate(R.layout.toolbar_media_gallery_title, binding.toolbar, false)
        titleTv = titleContainer.findViewById<TextView>(R.id.gallery_title_tv)
        storageMenu = binding.storageMenu
        storageDropdown = binding.storageDropdown

        // The internal/SD card picker is set up only for Mavic Air family cameras; for other
        // cameras updateTitle hides it.
        if (Litchi.isMavicAirFamilyCamera()) {
            val storageOptions = listOf(
                getString(R.string.media_storage_internal),
                getString(R.string.media_storage_sdcard)
            )
            val adapter = ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1,
                storageOptions
            )
            storageDropdown.setAdapter(adapter)

            val activity = this
            storageDropdown.setOnItemClickListener { _, _, position, _ ->
                val nextLocation = if (position == 1) {
                    SettingsDefinitions.StorageLocation.SDCARD
                } else {
                    SettingsDefinitions.StorageLocation.INTERNAL_STORAGE
                }
                val refreshEvent = Litchi.refreshEvent
                // Writes the shared refreshEvent location and reloads only when the choice
                // changes, so picking the current entry again does no refetch.
                if (refreshEvent.storageLocation != nextLocation) {
                    refreshEvent.storageLocation = nextLocation
                    activity.refreshFileList()
                }
            }
        }

        // Must run after titleTv, storageMenu and storageDropdown are assigned, because
        // updateTitle uses all three.
        updateTitle(0)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.customView = titleContainer
        supportActionBar?.setDisplayShowCustomEnabled(true)

        // Pads the root by the display cutout insets so content stays clear of it. The insets are
        // returned unchanged, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())

            view.setPadding(cutout.left, cutout.top, cutout.right, cutout.bottom)

            insets
        }

        loadingPi = findViewById(R.id.loading_pi)

        // RecyclerView setup
        val adapter = LitchiMediaFileGalleryAdapter { selectedItem ->
                            val detailIntent = Intent(this, MediaDetailActivity::class.java)
                            detailIntent.putExtra("lc_media_id", selectedItem.id)
                            startActivity(detailIntent)
                        }

        adapter.bindListViewModel(viewModel)

        val rv = findViewById<RecyclerView>(R.id.recycler_view)
        rv.setHasFixedSize(true)
        rv.adapter = adapter

        // Six columns; GridSpanSizeLookup lets full-width items fill the row.
        val layoutManager = GridLayoutManager(this, 6)

        layoutManager.spanSizeLookup = GridSpanSizeLookup(adapter)
        rv.layoutManager = layoutManager
        rv.addItemDecoration(SpacingItemDecoration(6, 10, true))
        rv.addItemDecoration(DateHeaderDecoration(adapter))

        // The tracker keeps Long keys from MediaFileKeyProvider and stores them in the saved
        // Bundle through long storage. It is built after the RecyclerView has its adapter and
        // layout manager.
        mSelectionTracker = SelectionTracker.Builder(
            "media-gallery-selection",
            rv,
            MediaFileKeyProvider(adapter),
            GalleryItemDetailsLookup(rv),
            StorageStrategy.createLongStorage()
        ).withSelectionPredicate(object : SelectionTracker.SelectionPredicate<Long>() {
            // Negative keys act as section headers: tapping one toggles every item up to the next
            // DateHeader. Returning false keeps the header key out of the selection itself.
            override fun canSetStateForKey(key: Long, nextState: Boolean): Boolean {

                Log.d(tag, "cansetstateforkey: $key $nextState")

                // header selection / deselection
                if (key < 0) {
                    var allSelected = true

                    // select (if not all selected) or deselect all in this section
                    val ids = mutableListOf<Long>()
                    // Scanning starts at the item after the header and collects item ids until the
                    // next DateHeader or the end of the list.
                    var i = adapter.currentList.indexOfFirst { it.itemId == key } + 1
                    while (i < adapter.currentList.size) {
                        val item = adapter.currentList[i]

                        if (item is DataItem.DateHeader) {
                            break
                        }
                        if (!mSelectionTracker.isSelected(item.itemId)) {
                            allSelected = false
                        }
                        ids += item.itemId
                        i++
                    }

                    // If any item in the section is unselected, the whole section is selected. For
                    // example, with 2 of 3 selected all 3 become selected, and with 3 of 3
                    // selected all 3 are cleared.
                    mSelectionTracker.setItemsSelected(ids, !allSelected)
                    return false
                }
                // Any key of 10000 is refused; every other non-negative key may change state.
                return key != 10000L
            }

            override fun canSelectMultiple(): Boolean {
                return true
            }

            override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean {
                Log.d(tag, "canSetStateAtPosition: $position $nextState")
                // Blocks state changes at adapter position 10000 and allows all other positions.
                return position != 10000
            }
        }).build()

        // Runs on every selection change. It starts the contextual mode if none is active, then
        // either updates its title or finishes it when the selection is empty.
        mSelectionTracker.addObserver(object : SelectionTracker.SelectionObserver<Long>() {
            override fun onSelectionChanged() {
                super.onSelectionChanged()

                if (actionMode == null) {
                    actionMode = startActionMode(this@MediaGalleryActivity)
                }

                val count = mSelectionTracker.selection.size()

                if (count > 0) {
                    var bytes = 0L

                    // Adds up fileSize for each selected key, counting unresolved keys as 0. For
                    // example, keys of 1,500,000 and 500,000 bytes give 2,000,000 bytes, which
                    // formatShortFileSize turns into a short, locale-formatted size.
                    for (i in mSelectionTracker.selection) {
                        bytes += viewModel.dataSource.findMedia(i, -1)?.fileSize ?: 0L
                    }

                    actionMode?.title = getString(R.string.action_selected, count) + " (${Formatter.formatShortFileSize(applicationContext, bytes)})"

                } else {
                    actionMode?.finish()
                }
            }
        })

        // The adapter gets the tracker only after it is built, because the tracker's builder needs
        // the adapter first.
        adapter.setSelectionTracker(mSelectionTracker)

        if (savedInstanceState != null) {
            // Restores the selected keys saved by onSaveInstanceState, now that the tracker and
            // observer are in place.
            mSelectionTracker.onRestoreInstanceState(savedInstanceState)
        }

        val items = viewModel.items

        // Each non-null list goes to the adapter through addHeaderAndSubmitList, and the title
        // count shows the size of the list before adapter processing.
        items.observe(this) { items ->
            if (items != null) {
                Log.d(tag, "submitting list of size ${items.size}")
                adapter.addHeaderAndSubmitList(items)
                updateTitle(items.size)
            }
        }

        // Empties the view model before loading. refreshCameraModeForGallery then reloads the list
        // once the camera-mode call returns.
        viewModel.clearAll()

        refreshCameraModeForGallery()
    }

    override fun onDestroy() {
        Log.d(tag, "on destroy gallery")

        // Clears the shared pendingThumbnailIds collection on the view holder class so its entries
        // do not carry over to the next gallery.
        LitchiMediaFileGalleryAdapter.LitchiMediaFileGalleryViewHolder.pendingThumbnailIds.clear()
        viewModel.clearAll()
        // Passing null means nobody waits for the camera mode to be restored.
        restoreFileListState(null)

        super.onDestroy()
    }

    /**
     * Runs whenever the contextual mode ends, whether from the user or from actionMode?.finish()
     * after an action, so the selection is always cleared with it.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        mSelectionTracker.clearSelection()
        actionMode = null
    }

    override fun onLowMemory() {

        Log.d(tag, "on low memory...")

        super.onLowMemory()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow closes the gallery, which leads to the cleanup in onDestroy.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        Log.d(tag, "on pause")

        super.onPause()
    }

    /**
     * Returns true without changing the menu.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()

        // Hides the system bars again on every resume; onWindowFocusChanged does the same when
        // focus changes.
        Utils.hideSystemBars(window)
        Log.d(tag, "on resume")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mSelectionTracker.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        Log.d(tag, "on start")
    }

    override fun onStop() {
        Log.d(tag, "on stop")
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        Utils.hideSystemBars(window)
    }

    /**
     * Asks LitchiMediaManager for the file list and, on the main thread, hides the spinner,
     * reports errors and submits any files returned. It may be called from SDK callbacks, so the
     * spinner is shown through runOnUiThread.
     */
    fun refreshFileList() {
        runOnUiThread {
            loadingPi.visibility = View.VISIBLE
        }

        val mediaManager = Litchi.getCurrentCamera()?.mediaManager
        val currentLocation = Litchi.refreshEvent.storageLocation
        // The SD card and internal storage states are read only for the log line below.
        val currentSdCard = mediaManager?.sdCardFileListState
        val currentInternal = mediaManager?.internalStorageFileListState
        Log.d(tag, "calling refreshFileListOfStorageLocation with location: $currentLocation... and sdState=$currentSdCard / internalState=$currentInternal")
        LitchiMediaManager.refreshFileList { resultCode, errorMessage, medias ->
            runOnUiThread {
                loadingPi.visibility = View.GONE

                // Any positive code is an error. Code 3 gets its own message, and any other code
                // shows errorMessage or a generic error. Pressing OK closes the activity.
                if (resultCode > 0) {
                    val errorText = if (resultCode == 3) {
                        getString(R.string.dialog_media_dji_sdk_issue_restart_required)
                    } else {
                        getString(R.string.dialog_media_fetch_list_failed, errorMessage ?: getString(R.string.error_unknown))
                    }
                    Utils.showDialog(this,
                        getString(R.string.error),
                        errorText,
                        getString(R.string.btn_ok),
                        positiveClickListener = { dialog, _ ->
                            dialog.dismiss()
                            finish()
                        })
                }

                // This check is separate from the error branch, so files returned with an error
                // code are still submitted.
                if (medias != null) {
                    Log.d(tag, "inserting ${medias.size} medias")
                    viewModel.submitMediaFiles(medias)
                }

                // the scheduler may have been suspended when the gallery was last closed
                if (mediaManager?.scheduler?.state == FetchMediaTaskScheduler.FetchMediaTaskSchedulerState.SUSPENDED) {
                    Log.d(tag, "resuming scheduler")
                    mediaManager?.scheduler?.resume { error ->
                        if (error != null) {
                            Log.d(tag, "taskScheduler resume failed: ${error.description}")
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts the camera into MEDIA_DOWNLOAD mode. When the callback returns, it registers listeners
     * and loads the list; a failure is only logged and the load goes ahead anyway.
     */
    fun refreshCameraModeForGallery() {
        Litchi.refreshEvent?.setCameraMode(SettingsDefinitions.CameraMode.MEDIA_DOWNLOAD) { err: String? ->
            if (err != null) {
                Log.d(tag, "setCameraModeInDrone failed: $err")
            } else {
                // The local mode state is updated only when the camera reports success.
                Litchi.refreshEvent.updateCameraMode(SettingsDefinitions.CameraMode.MEDIA_DOWNLOAD)
            }
            // Stops here if the activity has been destroyed while waiting, so no listeners are
            // added or list fetched after onDestroy's cleanup.
            if (isDestroyed) return@setCameraMode
            val mediaManager = Litchi.getCurrentCamera()?.mediaManager
            mediaManager?.addUpdateFileListStateListener(fileListStateListener)
            mediaManager?.addUpdateStorageLocationListener(Litchi.refreshEvent.storageLocation, storageLocationListener)
            refreshFileList()
        }
    }

    /**
     * Undoes refreshCameraModeForGallery: it removes both listener instances, suspends the fetch
     * scheduler and clears its tasks, then sets the camera back to restoreCameraMode. onFinished
     * receives an error string, or null.
     */
    fun restoreFileListState(onFinished: ((String?) -> Unit)? = null) {

        val mediaManager = Litchi.getCurrentCamera()?.mediaManager

        mediaManager?.let {

            it.removeFileListStateCallback(fileListStateListener)
            it.removeFileListStateCallback(storageLocationListener)

            it.scheduler?.let { scheduler ->
                scheduler.suspend { error ->
                    Log.d(tag, "taskScheduler suspend error: $error")
                }
                // Queued tasks are removed right after suspend is requested, without waiting for
                // the suspend callback.
                scheduler.removeAllTasks()
            }
        }

        // When the launch mode is UNKNOWN, no mode change is sent and onFinished is called at once
        // with null.
        if (restoreCameraMode != SettingsDefinitions.CameraMode.UNKNOWN) {
            Log.d(tag, "setting camera mode back to $restoreCameraMode")
            Litchi.refreshEvent.setCameraMode(restoreCameraMode,
                onFinished?.let { callback ->
                    Consumer { result: String? -> callback(result) }
                }
            )
        } else {
            onFinished?.invoke(null)
        }
    }

    /**
     * Sets the title to the gallery name plus the count, for example "(12)" for 12 items. On Mavic
     * Air family cameras it also syncs the storage dropdown label with the location in
     * refreshEvent.
     */
    fun updateTitle(totalCount: Int) {
        val title = "${getString(R.string.media_gallery_title)} ($totalCount)"
        if (Litchi.isMavicAirFamilyCamera()) {
            storageMenu.visibility = View.VISIBLE
            titleTv.text = title

            val storageLabel = if (Litchi.refreshEvent.storageLocation == SettingsDefinitions.StorageLocation.SDCARD) {
                getString(R.string.media_storage_sdcard)
            } else {
                getString(R.string.media_storage_internal)
            }
            // The label is written only when it differs. The false argument stops
            // AutoCompleteTextView from filtering the dropdown list by the new text.
            if (storageDropdown.text.toString() != storageLabel) {
                storageDropdown.setText(storageLabel, false)
            }
        } else {
            storageMenu.visibility = View.GONE
            titleTv.text = title
        }
    }
}

/*
 * Shows a grid of saved flights and folders on two tabs and lets the user open a flight, browse
 * folders, and select items to copy, delete or move. The view model's uiState flow drives the
 * breadcrumb, the menu visibility, the list contents and the import and error dialogs, while a
 * separate sync-status flow drives the pull-to-refresh spinner and a blinking loading indicator. A
 * SelectionTracker keyed by item id feeds a contextual action mode: the first selection starts it,
 * its buttons act on the current selection, and ending it clears the selection and turns
 * pull-to-refresh back on. Picking a flight returns its id and a mode as the activity result and
 * finishes; picking a folder tells the view model to open it.
 */
package com.mibelio.litchipilot.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.OnItemActivatedListener
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.GridLayoutManager
import com.mibelio.litchifordji.R
import com.mibelio.litchipilot.data.WaypointMode
import com.mibelio.litchipilot.data.sync.SyncStatusMonitor
import com.mibelio.litchipilot.ui.viewmodel.FlightChooserViewModel
import com.mibelio.litchipilot.ui.viewmodel.ListItem
import com.mibelio.litchipilot.util.MathUtils
import com.mibelio.litchipilot.util.Utils
import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import databinding.FlightChooserBinding
import locale.LocaleContextWrapper
import adapter.FlightListAdapter
import selection.FlightItemDetailsLookup
import selection.FlightItemKeyProvider
import java.util.Locale
import javax.inject.Inject

/**
 * Acts as its own action-mode callback and as the tracker's activation listener, so taps and
 * selection both end up in the methods below.
 */
class FlightChooserActivity : BaseFlightChooserActivity(), ActionMode.Callback, OnItemActivatedListener<String> {
    private val tag = FlightChooserActivity::class.simpleName

    /**
     * Its hasWorkFlow drives the syncing flag, the refresh spinner and the loading indicator in
     * onCreate.
     */
    @Inject
    lateinit var workManagerSyncStatusMonitor: SyncStatusMonitor
    private val viewModel: FlightChooserViewModel by viewModels()

    /**
     * Non-null only while the contextual bar is showing; updateActionModeTitle creates it and
     * onDestroyActionMode sets it back to null.
     */
    private var actionMode: ActionMode? = null
    /**
     * Built in onCreate, so every member that reads it assumes onCreate has already run.
     */
    private lateinit var selectionTracker: SelectionTracker<String>
    private lateinit var binding: FlightChooserBinding
    /**
     * Captured in onCreateOptionsMenu and null until then, so the menu helpers use safe calls and
     * do nothing before the menu exists.
     */
    private var optionsMenu: Menu? = null
    /**
     * Last value seen from hasWorkFlow. It is kept so onDestroyActionMode can bring the spinner
     * back to the right state after selection mode had disabled pull-to-refresh.
     */
    private var syncing = false

    /**
     * Fades from 40% to full opacity and back forever, so one dim-bright-dim cycle takes 1600 ms.
     */
    private val blinkAnimation = AlphaAnimation(0.4f, 1.0f).apply {
        duration = 800 // Blink animation duration
        repeatMode = Animation.REVERSE
        repeatCount = Animation.INFINITE
    }

    /**
     * Receives the document picked in launchFileImport. Only a RESULT_OK reply that carries a
     * non-null URI reaches the view model; a cancel or an empty reply is ignored.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val selectedFileUri = result.data?.data
                selectedFileUri?.let { viewModel.onFileImported(it) }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FlightChooserBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Custom title view that holds the breadcrumb container which updateBreadcrumb fills.
        val customView = layoutInflater.inflate(R.layout.toolbar_custom_title, binding.root, false)

        supportActionBar?.run {
            setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_CUSTOM)
            setCustomView(customView)
        }

        // The initial tab is set before the listener is attached, so restoring the tab does not
        // call onTabSelected again. Any tabIndex other than 1 maps to the my-flights tab.
        binding.bottomNav.selectedItemId = if (viewModel.uiState.value.tabIndex == 1) R.id.shared_flights else R.id.my_flights
        binding.bottomNav.setOnItemSelectedListener { menuItem ->
            Log.d(tag, "OnItemSelectedListener: ${menuItem.itemId}")
            // Ends any selection before the tab changes, because selection is only allowed on tab
            // 0.
            actionMode?.finish()
            viewModel.onTabSelected(menuItem.itemId)
            true
        }

        // Recycler view stuff
        val adapter = FlightListAdapter()
        binding.run {
            recyclerView.setHasFixedSize(true)
            recyclerView.adapter = adapter
        }
        // Three columns; the same manager's state is saved and restored around each submitList
        // below.
        val layoutManager = GridLayoutManager(this, 3)
        binding.recyclerView.layoutManager = layoutManager
        // Pads the root by the system-bar insets so the content is not drawn under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Tracker stuff
        selectionTracker = SelectionTracker.Builder(
            "flight-chooser-selection",
            binding.recyclerView,
            FlightItemKeyProvider(adapter),
            FlightItemDetailsLookup(binding.recyclerView),
            StorageStrategy.createStringStorage(),
        ).withSelectionPredicate(object : SelectionTracker.SelectionPredicate<String>() {
            // Keys can be toggled only while tabIndex is 0, so no item on the shared tab can be
            // selected or deselected.
            override fun canSetStateForKey(key: String, nextState: Boolean): Boolean {
                // Only on "my flights" tab.
                return viewModel.uiState.value.tabIndex == 0
            }

            override fun canSelectMultiple(): Boolean = true
            override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean = true
        }).withOnItemActivatedListener(this).build()

        selectionTracker.addObserver(object : SelectionTracker.SelectionObserver<String>() {
            // Every selection change goes through updateActionModeTitle, which also starts the
            // action mode on the first selection.
            override fun onSelectionChanged() {
                super.onSelectionChanged()
                updateActionModeTitle()

                val hasSelection = selectionTracker.selection.size() > 0
                // Pull-to-refresh is only turned off here; onDestroyActionMode is what turns it
                // back on.
                if (hasSelection) {
                    if (binding.swipeRefresh.isEnabled) {
                        // Disable pull-to-refresh while in selection mode.
                        binding.swipeRefresh.isRefreshing = false
                        binding.swipeRefresh.isEnabled = false
                    }
                }
            }
        })
        adapter.setSelectionTracker(selectionTracker)
        // Restores the saved selection after the tracker has been attached to the adapter.
        if (savedInstanceState != null) {
            selectionTracker.onRestoreInstanceState(savedInstanceState)
        }

        binding.swipeRefresh.setOnRefreshListener {
            viewModel.syncFlights()
        }

        // Three collectors run only while the activity is at least STARTED; they are cancelled
        // when it stops and started again when it returns.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    workManagerSyncStatusMonitor.hasWorkFlow.collect { isSyncing ->
                        syncing = isSyncing
                        // The spinner is only updated while pull-to-refresh is enabled, so
                        // selection mode does not show it; syncing keeps the value for later.
                        if (binding.swipeRefresh.isEnabled) {
                            binding.swipeRefresh.isRefreshing = isSyncing
                        }

                        if (isSyncing) {
                            binding.loadingIndicator.visibility = View.VISIBLE
                            binding.loadingIndicator.startAnimation(blinkAnimation)
                        } else {
                            binding.loadingIndicator.clearAnimation()
                            binding.loadingIndicator.visibility = View.GONE
                        }
                    }
                }
                launch {
                    // Each emission redraws the breadcrumb and menus, replaces the list and checks
                    // the dialog flags in order, so at most one of the three dialogs is handled
                    // per emission.
                    viewModel.uiState.collect { state ->
                        updateBreadcrumb(state.folderPath, state.tabIndex)
                        updateMenuVisibility(state.tabIndex, state.folderPath.size)

                        setSyncMenuChecked(state.syncLocalFlights)
                        binding.resultCountText.text = getString(R.string.flightchooser_num_results, state.listItems.size)

                        // Submit list sets the data, then we re-apply the scroll position
                        val recyclerViewPosition = layoutManager.onSaveInstanceState()
                        adapter.submitList(state.listItems) {
                            layoutManager.onRestoreInstanceState(recyclerViewPosition)
                            updateSortIcon()
                        }

                        // The dismiss listener clears the flag in the view model, so the next
                        // emission does not open the same dialog again.
                        if (state.showImportError) {
                            Utils.showResourceDialog(
                                this@FlightChooserActivity,
                                R.string.dialog_flight_import_error_title,
                                R.string.dialog_flight_import_error_invalid_file_msg,
                                R.string.btn_ok,
                                positiveClickListener = { _, _ -> },
                                dismissListener = { viewModel.dismissImportError() },
                            )
                        } else if (state.showImportOverwritePrompt) {
                            // Only OK calls savePendingFile; Cancel does nothing, and closing the
                            // dialog either way clears the prompt flag through the dismiss
                            // listener.
                            Utils.showResourceDialog(
                                this@FlightChooserActivity,
                                R.string.dialog_flight_import_name_already_exist_overwrite_title,
                                R.string.dialog_flight_import_name_already_exist_overwrite_msg,
                                R.string.btn_ok,
                                R.string.btn_cancel,
                                positiveClickListener = { _, _ -> viewModel.savePendingFile() },
                                negativeClickListener = { _, _ -> },
                                dismissListener = { viewModel.dismissOverwritePrompt() },
                            )
                        } else if (state.showNoInternetError) {
                            // Clears the no-internet flag and stops the refresh spinner before
                            // showing the snackbar.
                            viewModel.dismissNoInternetError()
                            // Stops the spinner even while a sync is running; the flag is cleared
                            // first so the next emission does not show the snackbar again.
                            binding.swipeRefresh.isRefreshing = false
                            Utils.makeSnackbar(
                                this@FlightChooserActivity,
                                getString(R.string.error_not_connected_to_internet),
                                2000,
                            )?.show()
                        }
                    }
                }
                launch {
                    // Wakes at each whole minute of wall-clock time to refresh relative date
                    // labels. For example, at 45,000 ms past a minute the delay is 60,000 − 45,000
                    // = 15,000 ms.
                    while (isActive) {
                        val currentTime = System.currentTimeMillis()
                        val delayUntilNextMinute = 60_000L - (currentTime % 60_000L)
                        delay(delayUntilNextMinute)
                        viewModel.refreshDateStrings()
                    }
                }
            }
        }
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // Fills the contextual bar with the copy, delete and move actions handled in
        // onActionItemClicked.
        mode?.menuInflater?.inflate(R.menu.menu_flightchooser_actions, menu)
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_flightchooser_options, menu)
        // Kept so the state collector and the helpers below can update items later; it is null
        // until this runs.
        optionsMenu = menu

        // Setup the SearchView
        val searchView = menu?.findItem(R.id.action_search)?.actionView as? SearchView
        // The query goes to the view model on every keystroke; submitting also hides the keyboard.
        // A null query becomes an empty string.
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                viewModel.setSearchQuery(query ?: "")
                Utils.hideKeyboard(this@FlightChooserActivity)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                viewModel.setSearchQuery(newText ?: "")
                return true
            }
        })

        // The menu may be created after the first uiState emission, so its current state is
        // applied here too.
        updateSortIcon()
        updateMenuVisibility(viewModel.uiState.value.tabIndex, viewModel.uiState.value.folderPath.size)
        setSyncMenuChecked(viewModel.uiState.value.syncLocalFlights)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = true

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        // The selection is copied to a list once here, so the dialog callbacks below act on the
        // items that were selected when the button was tapped.
        val actionModeItems = selectionTracker.selection.toList()
        val itemCount = actionModeItems.size
        val ids = actionModeItems
        Log.d(tag, "selection: $itemCount: $ids")

        return when (item!!.itemId) {
            R.id.action_copy -> {
                // Ids are looked up in the current listItems; an id with no match is not treated
                // as a folder and does not block the copy.
                if (actionModeItems.isNotEmpty()) {
                    for (selectedId in actionModeItems) {
                        val item = viewModel.uiState.value.listItems.firstOrNull { it.id == selectedId }
                        if (item != null && item.isFolder) {
                            // A selection that contains any folder ends with this snackbar and no
                            // dialog.
                            Utils.makeSnackbar(this, getString(R.string.error_cannot_copy_folders), 1000)?.show()
                            actionMode?.finish()
                            return true
                        }
                    }

                    // More than three items is refused; for example, four selected flights show
                    // the limit snackbar and end the action mode.
                    if (actionModeItems.size > 3) {
                        Utils.makeSnackbar(
                            this,
                            getString(R.string.error_copy_limit_reached)
                            , 1000
                        )?.show()
                        actionMode?.finish()
                        return@onActionItemClicked true
                    }

                    // Two or three items show a plural count; a single item shows its name, which
                    // is null if its id is not in the current list.
                    val itemName = if (actionModeItems.size > 1) {
                        resources.getQuantityString(R.plurals.items_count, actionModeItems.size, actionModeItems.size)
                    } else {
                        viewModel.uiState.value.listItems.firstOrNull { it.id == actionModeItems[0] }?.name
                    }

                    val dialogTitle = getString(R.string.dialog_flightchooser_duplicate_title)
                    val dialogMessage = getString(R.string.dialog_flightchooser_duplicate_msg, itemName)
                    val positiveButton = getString(R.string.btn_duplicate)
                    val negativeButton = getString(R.string.btn_cancel)
                    Utils.showDialog(
                        this,
                        dialogTitle,
                        dialogMessage,
                        positiveButton,
                        negativeButton,
                        positiveClickListener = { _, _ ->
                            viewModel.copyFlights(actionModeItems)
                            actionMode?.finish()
                        },
                        negativeClickListener = { _, _ ->
                            actionMode?.finish()
                        },
                    )
                }
                true
            }

            R.id.action_delete -> {
                // Ids that no longer match an item in the current list are dropped, so an empty
                // result shows no dialog at all.
                val items = actionModeItems.mapNotNull { id -> viewModel.uiState.value.listItems.firstOrNull { it.id == id } }

                if (items.isNotEmpty()) {
                    val itemName = if (items.size > 1) {
                        resources.getQuantityString(R.plurals.items_count, items.size, items.size)
                    } else {
                        items[0].name
                    }

                    val dialogTitle = getString(R.string.dialog_flightchooser_delete_title)
                    val dialogMessage = getString(R.string.dialog_flightchooser_delete_msg, itemName)
                    val positiveButton = getString(R.string.btn_delete)
                    val negativeButton = getString(R.string.btn_cancel)
                    Utils.showDialog(
                        this,
                        dialogTitle,
                        dialogMessage,
                        positiveButton,
                        negativeButton,
                        positiveClickListener = { _, _ ->
                            viewModel.deleteItems(items)
                            actionMode?.finish()
                        },
                        negativeClickListener = { _, _ ->
                            actionMode?.finish()
                        },
                    )
                }
                true
            }

            R.id.action_move -> {
                if (actionModeItems.isNotEmpty()) {
                    // folderPath holds (id, name) pairs from the root down, so a size of 1 or less
                    // means the current folder is the root.
                    val folderPath = viewModel.uiState.value.folderPath
                    val folders = viewModel.uiState.value.listItems.filter { it.isFolder }
                    val isInRootFolder = folderPath.size <= 1
                    // The parent is the next-to-last entry. For example, with [(null, null), (A,
                    // "Trips"), (B, "Alps")] the parent is A, and the up row reads the up label
                    // followed by "(Trips)". A parent without a name uses the root label.
                    val parentFolderId = if (!isInRootFolder) folderPath[folderPath.size - 2].first else null
                    val parentFolderName = if (!isInRootFolder) (folderPath[folderPath.size - 2].second ?: getString(R.string.root)) else null
                    val parentFolderString = if (!isInRootFolder) getString(R.string.up) + " ($parentFolderName)" else null

                    // Destinations are top-level folders that are not part of the selection.
                    val movingFolderIds = actionModeItems.filter { folderId ->
                        val item = viewModel.uiState.value.listItems.firstOrNull { it.id == folderId }
                        item?.isFolder == true
                    }.toSet()
                    // Only folders in the current list whose path is empty can be targets, and no
                    // selected folder can be a target of its own move.
                    val availableDestinations = folders.filter { it.path.isEmpty() }.filter { it.id !in movingFolderIds }
                    // Sorted by NameComparator, so the case of a name does not change its place.
                    val validDestinations = availableDestinations.sortedWith(NameComparator())

                    // Destination options as (id, display name) pairs
                    val optionRows = mutableListOf<Pair<String?, String?>>()
                    // The up row, when present, is always first, so position 0 maps to the parent
                    // id in that case.
                    if (!isInRootFolder && parentFolderString != null) {
                        optionRows.add(parentFolderId to parentFolderString)
                    }
                    validDestinations.forEach {
                        optionRows.add(it.id to it.name)
                    }

                    // The two arrays are built from the same rows in the same order, so a checked
                    // position in the list view indexes folderIds directly.
                    val folderOptions = optionRows.map { it.second }.toTypedArray() // Morph to display values
                    val folderIds = optionRows.map { it.first }.toTypedArray() // Morph to ids
                    val builder = MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.dialog_flight_move_title)
                        .setView(R.layout.dialog_move_to_folder)
                        .setPositiveButton(R.string.btn_move, null)
                        .setNegativeButton(R.string.btn_cancel, null)
                    val dialog = with(Utils) { builder.showImmersiveDialog() }
                    val listView = dialog.findViewById<ListView>(R.id.move_destinations_list)
                    listView?.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, folderOptions)
                    listView?.choiceMode = ListView.CHOICE_MODE_SINGLE
                    // The positive button's listener is replaced after the dialog is created, so
                    // the dialog stays open on the error paths and closes only where dismiss is
                    // called.
                    val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    button.setOnClickListener {
                        // A ListView reports INVALID_POSITION when no row is checked, and a null
                        // list view is treated the same way. Both show the invalid-destination
                        // error.
                        val position = listView?.checkedItemPosition ?: ListView.INVALID_POSITION
                        if (position != ListView.INVALID_POSITION) {
                            // A null id here is possible when the up row points to a root entry
                            // whose id is null.
                            val destinationId = folderIds[position]
                            val destinationFolder = viewModel.uiState.value.listItems.firstOrNull { it.id == destinationId }
                            val items = actionModeItems.mapNotNull { id -> viewModel.uiState.value.listItems.firstOrNull { it.id == id } }
                            // One flag per resolved item, in the same order as the items, and
                            // passed along with the ids to moveObjectsToFolder.
                            val moveList = items.map { it.isFolder }
                            val currentPathLevel = folderPath.size
                            val isAtRootLevel = currentPathLevel <= 1
                            val isAtFirstLevel = currentPathLevel == 2
                            val containsFolders = moveList.any { it }
                            val destIsInCurrentFolder = destinationId == parentFolderId
                            // Depth check. At the root, moving any folder is refused when a
                            // selected item has subfolders. One level down (path size 2), moving
                            // folders is refused unless the target is the up row, for example
                            // moving a folder from Trips into a sibling folder.
                            val maxFolderDepthError = (isAtRootLevel && containsFolders && items.isNotEmpty() && items.any { it.hasSubFolders }) ||
                                (isAtFirstLevel && containsFolders && !destIsInCurrentFolder)
                            val containsSharedFolder = items.any { it.isFolder && it.isShared }
                            val targetFolderShared = (destinationFolder?.isShared == true)
                            // Even when depth is fine, a move that includes folders is refused if
                            // any selected folder is shared or the target folder is shared; a move
                            // of flights alone skips this check.
                            if (maxFolderDepthError || (containsFolders && (containsSharedFolder || targetFolderShared))) {
                                val errorMessage = if (maxFolderDepthError) {
                                    R.string.error_max_folder_depth_reached
                                } else {
                                    R.string.error_move_shared_folder // Shared folder can't be added to another folder
                                }
                                Utils.showResourceDialog(
                                    this,
                                    R.string.error,
                                    errorMessage,
                                    R.string.btn_ok,
                                    positiveClickListener = { _, _ -> },
                                )
                            } else {
                                // The action mode is finished before the dialog is dismissed; a
                                // failed check leaves both open so the user can pick again.
                                viewModel.moveObjectsToFolder(actionModeItems, moveList, destinationId)
                                actionMode?.finish()
                                dialog.dismiss()
                            }
                        } else {
                            Utils.showResourceDialog(
                                this,
                                R.string.error,
                                R.string.error_destination_invalid,
                                R.string.btn_ok,
                                positiveClickListener = { _, _ -> },
                            )
                        }
                    }
                }
                true
            }

            else -> false
        }
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        // The selection is cleared while actionMode is still set, so the observer's call to
        // updateActionModeTitle does not start a new action mode; the field is cleared only after
        // that.
        selectionTracker.clearSelection()
        actionMode = null
        // Undoes what the selection observer did, and brings the spinner back if a sync is still
        // running.
        binding.swipeRefresh.isEnabled = true
        binding.swipeRefresh.isRefreshing = syncing
    }

    override fun onItemActivated(item: ItemDetailsLookup.ItemDetails<String>, e: MotionEvent): Boolean {
        // While the contextual bar is open with nothing selected, a tap selects the item instead
        // of opening it.
        if (actionMode != null && selectionTracker.selection.size() == 0) {
            // Action mode with nothing selected: select the activated item
            selectionTracker.select(item.selectionKey!!)
            return true
        }

        // A key not found in the current list falls through to the flight branch and is returned
        // as a flight id.
        val listItem = viewModel.uiState.value.listItems.firstOrNull { it.id == item.selectionKey }
        if (listItem != null && listItem.isFolder) {
            // The search view is collapsed before the folder changes.
            optionsMenu?.findItem(R.id.action_search)?.collapseActionView()
            viewModel.setCurrentFolderId(item.selectionKey!!)
        } else {
            // Returns the flight id and the ready-to-fly mode value to the caller under the keys
            // "FlightId" and "Mode", then closes this screen.
            val intent = Intent()
            intent.putExtra("FlightId", item.selectionKey)
            intent.putExtra("Mode", WaypointMode.ReadyToFly.rawValue)
            setResult(RESULT_OK, intent)
            finish()
        }
        return true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the system bars again each time window focus changes, for example after a dialog
        // closes.
        Utils.hideSystemBars(window)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }

        R.id.action_select -> {
            // Starts the action mode with a count of zero; the first tap then selects an item
            // through onItemActivated.
            updateActionModeTitle()
            true
        }

        R.id.action_create_folder -> {
            optionsMenu?.findItem(R.id.action_search)?.collapseActionView()
            showCreateFolderDialog()
            true
        }

        R.id.action_import -> {
            optionsMenu?.findItem(R.id.action_search)?.collapseActionView()
            launchFileImport()
            true
        }

        R.id.action_sort -> {
            viewModel.toggleSortMode()
            true
        }

        R.id.action_refresh -> {
            viewModel.syncFlights()
            true
        }

        R.id.action_sync_local_flights -> {
            // Requests the opposite of the item's current check state; the check mark itself is
            // updated later from uiState through setSyncMenuChecked.
            viewModel.setSyncEnabled(!item.isChecked)
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        Utils.hideSystemBars(window)

        // Each resume schedules its own check two seconds later, and the check is skipped if the
        // activity is finishing or already destroyed by then.
        lifecycleScope.launch {
            delay(2000)
            if (isFinishing || isDestroyed) {
                return@launch
            }

            // The dialog cannot be cancelled, so the user has to choose one of the two buttons,
            // and either choice records a preference.
            if (!viewModel.hasSyncPreference()) {
                Utils.showResourceDialog(
                    this@FlightChooserActivity,
                    R.string.dialog_sync_local_flights_title,
                    R.string.dialog_sync_local_flights_msg,
                    R.string.btn_enable_sync,
                    R.string.btn_not_now,
                    positiveClickListener = { _, _ -> viewModel.setSyncEnabled(true) },
                    negativeClickListener = { _, _ -> viewModel.setSyncEnabled(false) },
                    cancelable = false,
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the selection so the restore call in onCreate can bring it back after recreation.
        selectionTracker.onSaveInstanceState(outState)
    }

    /**
     * Compares names in lowercase under the root locale, so "alps" sorts before "Beach".
     */
    private class NameComparator : Comparator<ListItem> {
        override fun compare(o1: ListItem, o2: ListItem): Int = o1.name.lowercase(Locale.ROOT).compareTo(o2.name.lowercase(Locale.ROOT))
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase))
    }

    private fun showCreateFolderDialog() {
        // The positive button gets a null listener here and its real listener after the dialog
        // exists, so the button can start disabled and be enabled by the watcher.
        val builder = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.dialog_folder_creation_title)
            .setView(R.layout.dialog_folder_name)
            .setPositiveButton(R.string.btn_create, null) // Initially null
            .setNegativeButton(R.string.btn_cancel) { _, _ -> }
            .setCancelable(true)

        val dialog = with(Utils) { builder.showImmersiveDialog() }

        val folderNameInput = dialog.findViewById<TextInputLayout>(R.id.folder_name_input)
        val editText = folderNameInput?.editText
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.isEnabled = false // Initially disabled

        positiveButton.setOnClickListener {
            // Whitespace is trimmed, and an empty name closes the dialog without creating
            // anything.
            val folderName = editText?.text?.toString()?.trim().orEmpty()
            if (folderName.isNotEmpty()) {
                viewModel.saveNewFolder(folderName)
            }
            dialog.dismiss()
        }

        // Text change validation
        if (folderNameInput != null && editText != null) {
            // The watcher needs the input layout and the edit text, so when either is missing the
            // button stays disabled for good.
            editText.addTextChangedListener(FolderNameWatcher(folderNameInput, positiveButton, this))
            editText.requestFocus()
        }
    }

    private fun showRenameFolderDialog(currentName: String) {
        val builder = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.dialog_folder_rename_title)
            .setView(R.layout.dialog_folder_name)
            .setPositiveButton(R.string.btn_rename, null) // Initially null
            .setNegativeButton(R.string.btn_cancel) { _, _ -> }
            .setCancelable(true)

        val dialog = with(Utils) { builder.showImmersiveDialog() }

        val folderNameInput = dialog.findViewById<TextInputLayout>(R.id.folder_name_input)
        val editText = folderNameInput?.editText
        // The current name is filled in and the cursor moved to its end; the button stays disabled
        // until the text differs from it.
        editText?.setText(currentName) // Prepopulate the text field
        editText?.setSelection(currentName.length) // Move the cursor to the end
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.isEnabled = false // Initially disabled

        positiveButton.setOnClickListener {
            val folderName = editText?.text?.toString()?.trim().orEmpty()
            if (folderName.isNotEmpty()) {
                // Renames through the view model; the folder being renamed is not passed in here.
                viewModel.renameFolder(folderName)
            }
            dialog.dismiss()
        }

        // Text change validation
        if (folderNameInput != null && editText != null) {
            editText.addTextChangedListener(RenameFolderWatcher(folderNameInput, positiveButton, currentName, this))
            editText.requestFocus()
        }
    }

    // Custom TextWatcher that makes sure we have a valid name
    private class FolderNameWatcher(
        private val textInputLayout: TextInputLayout,
        private val positiveButton: Button,
        private val activity: FlightChooserActivity
    ) : TextWatcher {
        /**
         * Only onTextChanged does anything; the other two callbacks are required by TextWatcher.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Runs on every edit. Blank input clears any error and disables the button; a taken
            // name shows the error and disables it; anything else clears the error and enables it.
            val newName = s?.toString()?.trim().orEmpty()

            if (newName.isEmpty()) {
                textInputLayout.error = null
                positiveButton.isEnabled = false
                return
            }

            // Test to make sure that there isn't any duplicate names
            val isDuplicate = activity.viewModel.isFolderNameTaken(newName)
            if (isDuplicate) {
                textInputLayout.error = activity.getString(R.string.error_name_already_exists)
                positiveButton.isEnabled = false
            } else {
                textInputLayout.error = null
                positiveButton.isEnabled = true
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    // Custom TextWatcher that makes sure we have a valid name
    private class RenameFolderWatcher(
        private val textInputLayout: TextInputLayout,
        private val positiveButton: Button,
        private val currentName: String,
        private val activity: FlightChooserActivity
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Trims first, so a name that differs from the current one only by surrounding spaces
            // counts as unchanged.
            val newName = s?.toString()?.trim().orEmpty()

            if (newName.isEmpty()) {
                textInputLayout.error = null
                positiveButton.isEnabled = false
                return
            }

            // Don't let them save if they edited the folder but the value is the same
            if (newName == currentName) {
                textInputLayout.error = null
                positiveButton.isEnabled = false
                return
            }

            // Test to make sure that there isn't any duplicate names
            val isDuplicate = activity.viewModel.isFolderNameTaken(newName, true)
            if (isDuplicate) {
                textInputLayout.error = activity.getString(R.string.error_name_already_exists)
                positiveButton.isEnabled = false
            } else {
                textInputLayout.error = null
                positiveButton.isEnabled = true
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    private fun setSyncMenuChecked(checked: Boolean) {
        optionsMenu?.findItem(R.id.action_sync_local_flights)?.isChecked = checked
    }

    private fun updateMenuVisibility(tabIndex: Int, folderDepth: Int) {
        // Import, select and folder creation are only shown on tab 0.
        val isMyFlightsTab = tabIndex == 0

        optionsMenu?.findItem(R.id.action_import)?.isVisible = isMyFlightsTab
        optionsMenu?.findItem(R.id.action_select)?.isVisible = isMyFlightsTab
        // Folder creation is hidden once the path holds three or more entries; for example, [root,
        // Trips, Alps] has size 3 and hides it.
        optionsMenu?.findItem(R.id.action_create_folder)?.isVisible = isMyFlightsTab && folderDepth < 3
    }

    private fun updateSortIcon() {
        // A sort mode of 0 shows the alphabetical icon; any other value shows the time icon.
        val resourceId = if (viewModel.uiState.value.sortMode == 0) {
            R.drawable.icon_sort_by_alpha_24
        } else {
            R.drawable.icon_clock_arrow_down_24 // Time sort icon
        }
        optionsMenu?.findItem(R.id.action_sort)?.setIcon(resourceId)
    }

    private fun updateBreadcrumb(folderPath: List<Pair<String?, String?>>, tabIndex: Int) {
        // Returns early when there is no custom title view or no breadcrumb container; otherwise
        // rebuilds the whole trail from scratch on every call.
        val customView = supportActionBar?.customView ?: return
        val container = customView.findViewById<LinearLayout>(R.id.folderPathContainer) ?: return
        container.removeAllViews()

        folderPath.forEachIndexed { index, pair ->
            val folderId = pair.first
            val fullFolderName = pair.second
            val folderDisplayName = if (fullFolderName != null) {
                // Names longer than 20 characters are cut to 20 followed by "..."; a null name
                // shows the screen title.
                if (fullFolderName.length > 20) "${fullFolderName.take(20)}..." else fullFolderName
            } else getString(R.string.flightchooser_title)

            val textView = TextView(this).apply {
                text = folderDisplayName
                TextViewCompat.setTextAppearance(this, android.R.style.TextAppearance_Material_Title)
                setPadding(8, 0, 8, 0)

                // Every entry except the last is clickable and navigates to that folder; the last
                // one, when it is not the root, opens the rename dialog instead.
                if (index < folderPath.size - 1) {
                    setOnClickListener {
                        viewModel.setCurrentFolderId(folderId)
                    }

                    setTextColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorPrimary))
                } else if (index > 0) {
                    setOnClickListener { // Last item we can edit if it's a folder
                        showRenameFolderDialog(fullFolderName ?: "")
                    }
                }
            }

            container.addView(textView)

            // The edit icon is shown only for the current folder, only when that folder has an id
            // and only on tab 0.
            if (index == folderPath.lastIndex && folderId != null && tabIndex == 0) {
                // Edit button for the current folder
                val editIconView = ImageView(this).apply {
                    setImageResource(R.drawable.icon_edit_24)
                    // Converted to pixels so the icon is 20 dp square whatever the screen density.
                    val iconSizeInPx = MathUtils.dpToPx(resources, 20f)
                    layoutParams = LinearLayout.LayoutParams(iconSizeInPx, iconSizeInPx)
                    adjustViewBounds = true
                    setPadding(4, 0, 0, 0)
                    setOnClickListener { showRenameFolderDialog(fullFolderName ?: "") } // Use fullFolderName for rename dialog
                }
                container.addView(editIconView)
            }

            // A separator follows every entry except the last.
            if (index < folderPath.size - 1) {
                val arrowView = TextView(this).apply {
                    text = " / "
                    setPadding(4, 0, 4, 0)
                }
                container.addView(arrowView)
            }
        }
    }

    private fun launchFileImport() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // Any MIME type can be picked, so checking the file's contents is left to
            // onFileImported.
            type = "*/*" // Allow any file type
        }
        activityResultLauncher.launch(intent)
    }

    fun updateActionModeTitle() {
        // Calling this starts the action mode when none is active, so the first selection or the
        // select menu item opens the contextual bar.
        if (actionMode == null) {
            actionMode = startSupportActionMode(this)
        }

        val selectedItems = selectionTracker.selection.size()
        // The title shows the selection count, for example 0 right after the select action and 2
        // after two taps.
        actionMode?.title = getString(R.string.action_selected, selectedItems)
    }

    companion object
}

/*
 * Turns the repository's flight and folder flows and the stored preferences into one sorted list
 * of rows for a flight chooser screen, and passes user actions on to the two repositories. In
 * init, eight flows are combined into a FlightListState snapshot, and each snapshot goes through
 * updateFlightsList, which picks the tab's data, filters by folder and search, builds ListItem
 * rows, sorts them and writes them with a breadcrumb path into uiStateFlow. Most actions only
 * write a preference or searchQuery, and the combined collector then rebuilds the list. Imports
 * and sync raise dialog flags in the UI state that the dismiss methods clear, and a clashing
 * import is held in pendingFile until savePendingFile runs.
 */
package com.mibelio.litchipilot.ui.viewmodel

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibelio.litchifordji.R
import com.mibelio.litchipilot.data.FlightPreferences
import com.mibelio.litchipilot.data.FlightsRepository
import com.mibelio.litchipilot.data.defs.LCParseFlight
import com.mibelio.litchipilot.data.defs.LCParseFolder
import com.mibelio.litchipilot.util.DateFormatHelper
import com.mibelio.litchipilot.util.Utils
import java.io.FileNotFoundException
import java.nio.ByteBuffer
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update

/**
 * ViewModel for the Flight Chooser screen.
 *
 * This class is responsible for:
 * - Loading, syncing, and saving flights, folders and shared flights and folders.
 * - Managing flight and folder data and operations (rename, move, delete, search, sort).
 * - Managing and reacting to user actions (e.g., deleting or moving items).
 *
 * @param flightsRepository Repository used for flight/folder data and operations.
 * @param preferenceRepository Repository used for persisting user preferences such as sort mode,
 * folder selection, and sync state.
 */
class FlightChooserViewModel(
    private val flightsRepository: FlightsRepository,
    private val preferenceRepository: FlightPreferences,
    appContext: Context
) : ViewModel() {

    private val contentResolver = appContext.contentResolver
    /**
     * The first tab is read from the preference flow's current value so the first state already
     * shows the right tab before the combined collector emits anything.
     */
    private val uiStateFlow = MutableStateFlow(FlightChooserUIState(tabIndex = preferenceRepository.getCurrentTabFlow().value))
    val uiState = uiStateFlow.asStateFlow()

    companion object {
        private val TAG = FlightChooserViewModel::class.simpleName
    }

    /**
     * An empty string means no search; any other value switches updateFlightsList into search
     * mode.
     */
    private val searchQuery = MutableStateFlow("")
    /**
     * Display name and full bytes of an imported file whose name clashes with an existing item;
     * onFileImported sets it, and savePendingFile writes it before resetPendingState clears it.
     */
    private var pendingFile: Pair<String, ByteArray>? = null

    init {
        // Both collectors run in this coroutine and stop with viewModelScope. combine takes the
        // array form because eight flows exceed its typed overloads, so each value is cast back by
        // position and the flow order must match the indices. debounce(100) keeps only the last
        // snapshot of a burst within 100 ms, and distinctUntilChanged uses data class equality to
        // skip rebuilding an unchanged snapshot.
        viewModelScope.launch {
            // Launch separate collector for sync preference
            launch {
                // Kept apart because it only updates syncLocalFlights and needs no list rebuild.
                preferenceRepository.getSyncLocalFlow().collect { syncPref ->
                    uiStateFlow.update { state ->
                        state.copy(syncLocalFlights = syncPref)
                    }
                }
            }

            // Combine all other flows
            combine(
                flightsRepository.flightsFlow,
                flightsRepository.foldersFlow,
                flightsRepository.sharedFlightsState,
                flightsRepository.getSharedFoldersFlow(),
                preferenceRepository.getSortModeFlow(),
                preferenceRepository.getCurrentFolderFlow(),
                preferenceRepository.getCurrentTabFlow(),
                searchQuery
            ) { args ->
                FlightListState(
                    flights = args[0] as List<LCParseFlight>,
                    folders = args[1] as List<LCParseFolder>,
                    sharedFlights = args[2] as List<LCParseFlight>,
                    sharedFolders = args[3] as List<LCParseFolder>,
                    sortMode = args[4] as Int,
                    currentFolderId = args[5] as String?,
                    tabIndex = args[6] as Int,
                    searchQuery = args[7] as String
                )
            }
                .debounce(100)
                .distinctUntilChanged()
                .collect { state ->
                    updateFlightsList(state)
                }
        }
    }

    /**
     * Returns the latest of the folder's own lastModified, its direct flights' dates and, by
     * recursion, each direct subfolder's result. Example: folder at t=5, a child flight at t=9, a
     * subfolder whose subtree peaks at t=7 gives t=9. Each call scans the full lists, and parent
     * links must form a tree or the recursion never ends.
     */
    private fun computeFolderDate(
        folder: LCParseFolder,
        folders: List<LCParseFolder>,
        flights: List<LCParseFlight>
    ): Date {
        val folderId = folder.getLocalID()
        val subfolders = folders.filter { it.parent?.getLocalID() == folderId }
        val subflights = flights.filter { it.parent?.getLocalID() == folderId }
        val subDates = subfolders.map { computeFolderDate(it, folders, flights) }
        val flightDates = subflights.map { it.lastModified }
        val candidates = (subDates + flightDates + folder.lastModified)
        return candidates.maxOrNull() ?: Date(0)
    }

    /**
     * Relative text depends on the current time, so it goes stale while the list itself is
     * unchanged. This formats each row's lastUpdateTime again and copies only rows whose text
     * changed. A time at or before the epoch gets empty text, the same rule that updateFlightsList
     * uses.
     */
    fun refreshDateStrings() {
        Log.d(TAG, "refreshDateRelativeStrings")
        uiStateFlow.update { state ->
            val updatedItems = state.listItems.map { item ->
                val relative = if (item.lastUpdateTime.time > 0)
                    DateFormatHelper.formatRelative(item.lastUpdateTime)
                else ""
                if (relative != item.dateRelative) {
                    item.copy(dateRelative = relative)
                } else item
            }
            state.copy(listItems = updatedItems)
        }
    }

    private fun updateFlightsList(state: FlightListState) {
        Log.d(TAG, "updateFlightsList")
        val currentFolderId = state.currentFolderId
        // The shared tab reads sharedFolders and sharedFlights; every other tab index reads the
        // user's own lists.
        val isShared = state.tabIndex == 1  // FLIGHTS_TAB_SHARED
        val folders = if (isShared) state.sharedFolders else state.folders
        val flights = if (isShared) state.sharedFlights else state.flights
        val isSearching = state.searchQuery.isNotEmpty()

        // Which folders appear is left to matchesPath, given the current folder id and whether a
        // search is active.
        val folderItems = folders.filter { it.matchesPath(currentFolderId, isSearching) }
            .map { folder ->
                val lastDate = computeFolderDate(folder, folders, flights)
                val folderObjId = folder.getLocalID()

                // Only direct children are counted. Example: 2 subfolders and 3 flights give
                // subItemsCount 5 and hasSubFolders true; items deeper down are not included.
                val subfolderCount = folders.count {
                    it.parent?.let { parent -> parent.getLocalID() } == folderObjId
                }
                val subflightCount = flights.count {
                    it.parent?.let { parent -> parent.getLocalID() } == folderObjId
                }

                ListItem(
                    id = folderObjId,
                    name = folder.name,
                    lastUpdateTime = lastDate,
                    dateRelative = if (lastDate.time > 0) DateFormatHelper.formatRelative(lastDate) else "",
                    isSynced = folder.isSynced(),
                    isFolder = true,
                    subItemsCount = subfolderCount + subflightCount,
                    hasSubFolders = subfolderCount > 0,
                    isShared = folder.isSharedByCurrentUser(),
                    path = folder.buildPath(currentFolderId)
                )
            }

        val flightItems = flights.filter { it.matchesPath(currentFolderId, isSearching) }
            .map { flight ->
                val flightDate = flight.lastModified
                // flight.type!! throws if any listed flight has a null type.
                ListItem(
                    id = flight.getLocalID(),
                    name = flight.name,
                    lastUpdateTime = flightDate,
                    dateRelative = if (flightDate.time > 0) DateFormatHelper.formatRelative(flightDate) else "",
                    isSynced = flight.isSynced(),
                    isShared = flight.isSharedByCurrentUser(),
                    flightType = flight.type!!,
                    path = flight.buildPath(currentFolderId)
                )
            }

        // The name filter runs before names are prefixed with their path, so path text never
        // matches the query. Example: query "lake" keeps "Lake run" under path "Trips" and shows
        // it as "Trips > Lake run". Sorting runs last, so in a search, sort mode 0 orders rows by
        // full path.
        var filteredList = (folderItems + flightItems)
            .let { list ->
                if (isSearching) list.filter { it.name.contains(state.searchQuery, ignoreCase = true) }  else list }
            .let { list ->
                if (isSearching) list.map { item ->
                    val fullPath = if (item.path == "") item.name else "${item.path} > ${item.name}"
                    item.copy(name = fullPath)
                } else list }
            .let { list ->
                when (state.sortMode) {
                    // false sorts before true on !isFolder, so folders come first, then rows in
                    // case-insensitive name order. Any mode other than 0 or 1 keeps folders then
                    // flights in source order.
                    0 -> list.sortedWith(compareBy<ListItem> { !it.isFolder }.thenBy(String.CASE_INSENSITIVE_ORDER) { it.name }) // Name ascending
                    1 -> list.sortedByDescending { it.lastUpdateTime } // Date descending
                    else -> list
                }
            }

        val folderPath = buildFolderPath()

        uiStateFlow.update { it.copy (
            listItems = filteredList,
            sortMode = state.sortMode,
            folderPath = folderPath,
            tabIndex = state.tabIndex
        ) }
    }

    /**
     * Walks parent links up from the stored current folder, inserting each folder at the front.
     * Example: C inside B inside A gives [(null,null),(A,A),(B,B),(C,C)], using ids and names. The
     * walk stops early if a lookup fails, and the null pair stands for the tab root.
     */
    private fun buildFolderPath(): List<Pair<String?, String?>> {
        val pathList = mutableListOf<Pair<String?, String?>>()
        var currentId = preferenceRepository.getCurrentFolderFlow().value

        while (currentId != null) {
            val folder = flightsRepository.findFolderByLocalId(currentId, true)
            if (folder != null) {
                pathList.add(0, Pair(currentId, folder.name))
                currentId = folder.parent?.getLocalID()
            } else {
                break
            }
        }

        val tabRoot = Pair(null, null)
        return listOf(tabRoot) + pathList
    }

    fun moveObjectsToFolder(objects: List<String>, isFolderFlags: List<Boolean>, targetFolderId: String?) {
        viewModelScope.launch {
            // zip pairs entries by position, so any entries past the shorter list's length are
            // dropped.
            val objectPairs = objects.zip(isFolderFlags)
            flightsRepository.moveObjectsToFolder(objectPairs, targetFolderId)
        }
    }

    override fun onCleared() { super.onCleared() }

    /**
     * Runs on the IO dispatcher. The display name comes from the provider query, and the size is
     * only logged. Without a display name the file is rejected even if its header is valid.
     */
    fun onFileImported(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            var displayName: String? = null
            contentResolver.query(uri, null, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (nameIndex >= 0) {
                        displayName = cursor.getString(nameIndex)
                    }
                    Log.d(TAG, "Display Name: $displayName")
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    val size = if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) cursor.getString(sizeIndex) else "Unknown"
                    Log.d(TAG, "Size: $size")
                }
            }

            try {
                contentResolver.openInputStream(uri)?.use { inputStream ->
                    val headerBuffer = ByteArray(4)
                    val headerReadCount = inputStream.read(headerBuffer)
                    // A file shorter than four bytes yields 0, which fails the header check;
                    // ByteBuffer reads big-endian by default.
                    val headerAsInt = if (headerReadCount == 4) ByteBuffer.wrap(headerBuffer).int else 0

                    // Validate the flight header in file ("lchm", "lch2" or "lchz" read big-endian)
                    if (displayName != null && (headerAsInt == 0x6C63686D || headerAsInt == 0x6C636832 ||
                            headerAsInt == 0x6C63687A)) {
                        // The header bytes were already consumed from the stream, so they are
                        // prepended to get the whole file, which is held in memory.
                        val fileBytes = headerBuffer + inputStream.readBytes()
                        // On a name clash the bytes are parked and the overwrite prompt is raised;
                        // return@launch leaves the coroutine, and use closes the stream.
                        if (flightsRepository.hasItemInCurrentFolder(displayName)) {
                            pendingFile = Pair(displayName!!, fileBytes)
                            uiStateFlow.update { state -> state.copy(showImportOverwritePrompt = true) }
                            return@launch
                        }
                        flightsRepository.saveNewFlight(displayName!!, fileBytes)
                    } else {
                        Log.d(TAG, "INVALID FILE")
                        uiStateFlow.update { state -> state.copy(showImportError = true) }
                    }
                }
            } catch (e: FileNotFoundException) {
                // Only FileNotFoundException is handled. If openInputStream returns null, no flag
                // is set.
                Log.e(TAG, "File not found", e)
                uiStateFlow.update { state -> state.copy(showImportError = true) }
            }
        }
    }

    fun onTabSelected(index: Int) {
        // The menu item id maps to the stored tab index 1 or 0, the value updateFlightsList tests.
        // The folder is reset to the root first, so each tab opens at its top level.
        val isSharedTab = (index == R.id.shared_flights)
        setCurrentFolderId(null)
        preferenceRepository.saveCurrentTab(if (isSharedTab) 1 else 0)
    }

    fun copyFlights(flights: List<String>) {
        viewModelScope.launch {
            flightsRepository.copyFlights(flights)
        }
    }

    fun setSearchQuery(query: String) {
        // The combined collector picks up the new query after the debounce and rebuilds the list.
        searchQuery.value = query
    }


    fun saveNewFolder(name: String) {
        viewModelScope.launch {
            // The new folder's parent is whatever findSelectedFolder returns.
            flightsRepository.saveNewFolder(name, flightsRepository.findSelectedFolder())
        }
    }

    fun deleteItems(itemsToDelete: List<ListItem>) {
        viewModelScope.launch {
            val objects = itemsToDelete.map { Pair(it.id, it.isFolder) }
            flightsRepository.deleteObjects(objects)
        }
    }

    /**
     * Runs on the caller's thread, and does nothing when no folder is selected.
     */
    fun renameFolder(name: String) {
        val folder = flightsRepository.findSelectedFolder()
        if (folder != null) {
            flightsRepository.renameFolder(folder, name)
        }
    }

    fun setSyncEnabled(enabled: Boolean) {
        preferenceRepository.saveSyncLocal(enabled)
        // Disabling only saves the preference; syncing starts only when enabled.
        if (enabled) {
            syncFlights()
        }
    }

    fun hasSyncPreference(): Boolean {
        return preferenceRepository.hasSyncLocalPreference()
    }

    fun syncFlights() {
        viewModelScope.launch {
            // If the server can't be reached, no sync is attempted and the no-internet flag is
            // raised.
            if (Utils.isParseServerReachable()) {
                flightsRepository.syncFlights()
            } else
                uiStateFlow.update { state ->  state.copy(showNoInternetError = true) }
        }
    }

    /**
     * When renaming a folder, the name is checked in the parent of the selected folder; otherwise
     * it is checked in the current folder.
     */
    fun isFolderNameTaken(name: String, forRename: Boolean = false): Boolean {
        // With no selected folder, or one without a parent, null is passed as the folder id.
        if (forRename) {
            val selectedFolder = flightsRepository.findSelectedFolder()
            val parentFolderId = if (selectedFolder != null)
                selectedFolder.parent?.getLocalID() else null
            return flightsRepository.hasItemInFolder(name, parentFolderId)
        } else {
            return flightsRepository.hasItemInCurrentFolder(name)
        }
    }

    fun setCurrentFolderId(folderId: String?) {
        preferenceRepository.saveCurrentFolder(folderId)
    }

    fun toggleSortMode() {
        // Flips between 0 and 1; any other stored value becomes 1 if it is 0, otherwise 0.
        val newMode = if (preferenceRepository.getSortModeFlow().value == 0) 1 else 0
        preferenceRepository.saveSortMode(newMode)
    }

    fun dismissImportError() {
        uiStateFlow.update { state -> state.copy(showImportError = false) }
    }

    fun dismissOverwritePrompt() {
        uiStateFlow.update { state -> state.copy(showImportOverwritePrompt = false) }
    }

    fun dismissNoInternetError() {
        uiStateFlow.update { state -> state.copy(showNoInternetError = false) }
    }

    /**
     * Does nothing when no file is pending. Otherwise the repository reports a result code through
     * the callback.
     */
    fun savePendingFile() {
        pendingFile?.let {
            flightsRepository.overwriteFlight(it.first, it.second) { result ->
                resetPendingState(result)
            }
        }
    }

    /**
     * pendingFile is cleared for every result, and any non-zero result raises the import error
     * flag.
     */
    private fun resetPendingState(result: Int) {
        pendingFile = null
        if (result != 0) {
            uiStateFlow.update { state ->  state.copy(showImportError = true) }
        }
    }

    /**
     * A snapshot of all combined inputs; its generated equality decides whether
     * distinctUntilChanged lets a rebuild through.
     */
    private data class FlightListState(
        val flights: List<LCParseFlight>,
        val folders: List<LCParseFolder>,
        val sharedFlights: List<LCParseFlight>,
        val sharedFolders: List<LCParseFolder>,
        val sortMode: Int,
        val currentFolderId: String?,
        val tabIndex: Int,
        val searchQuery: String
    ) {
        override fun toString(): String =
            "OctetInput(flights=$flights, folders=$folders, sharedFlights=$sharedFlights, sharedFolders=$sharedFolders" +
                ", sortMode=$sortMode, currentFolderId=$currentFolderId, tabIndex=$tabIndex, searchQuery=$searchQuery)"
    }
}

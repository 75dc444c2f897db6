/*
 * Keeps drone flights and folders in a local store, tracks the currently loaded flight, and
 * reconciles both with a Parse cloud backend. User edits such as save, move, copy, rename and
 * delete write to the local data source first and mark objects as pending a cloud save or delete,
 * then call notifyChanged, which enqueues a WorkManager sync. syncAsync then pushes pending
 * folders, deletions and flights, refreshes the local sources, fetches the cloud lists, prunes
 * local entries missing on the cloud, and downloads new or newer flights. Lookups read the
 * `.value` of StateFlows built over the local sources, and the current flight is held both in a
 * field and in a replay-1 shared flow.
 */
package com.mibelio.litchipilot.data

import android.util.Log
import androidx.work.WorkManager
import com.mibelio.litchipilot.data.defs.LCFlightType
import com.mibelio.litchipilot.data.defs.LCParseFlight
import com.mibelio.litchipilot.data.defs.LCParseFolder
import com.mibelio.litchipilot.data.sync.FlightsSyncWorkerResult
import com.mibelio.litchipilot.data.sync.MissionSyncScheduler
import com.parse.ParseException
import com.parse.ParseUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

class FlightsRepository(
    flightsLocalDataSource: FlightsLocalDataSource,
    flightsNetworkDataSource: FlightDataStore,
    preferenceRepository: FlightPreferences,
    httpClient: OkHttpClient,
    workManager: WorkManager,
    externalScope: CoroutineScope
) {
    companion object {
        private val TAG = FlightsRepository::class.simpleName
    }

    /**
     * Set directly by updateCurrentFlight, which does not emit, or by setCurrentFlight and
     * unloadCurrentFlight, which also emit on eventFlow. syncAsync and deleteFlight read it to
     * decide on a reload or an unload.
     */
    var currentFlight: LCParseFlight? = null
        private set

    private val localDataSource: FlightsLocalDataSource = flightsLocalDataSource

    private val remoteDataSource: FlightDataStore = flightsNetworkDataSource

    private val cache: FlightPreferences = preferenceRepository

    private val httpClient: OkHttpClient = httpClient

    private val workManager: WorkManager = workManager

    private val scope: CoroutineScope = externalScope

    private val waypointState = MutableStateFlow(WaypointMode.ReadyToFly)
    private val state: StateFlow<WaypointMode> = waypointState.asStateFlow()


    /**
     * Replay 1, no extra buffer and DROP_OLDEST mean emit never suspends, and a new collector
     * immediately gets the last selection, or null after an unload.
     */
    private val currentFlightFlow = MutableSharedFlow<LCParseFlight?>(
        1, 0, BufferOverflow.DROP_OLDEST
    )
    val eventFlow = currentFlightFlow.asSharedFlow()

    /**
     * Upstream collection stops 5 seconds after the last subscriber leaves. `.value` keeps the
     * last collected list, and it is the empty list before any collection, so the find* lookups
     * return null until something has collected.
     */
    val flightsFlow = localDataSource.flightsSource.stateIn(
        scope, SharingStarted.WhileSubscribed(5000L), listOf()
    )

    val foldersFlow = localDataSource.foldersSource.stateIn(
        scope, SharingStarted.WhileSubscribed(5000L), listOf()
    )

    /**
     * Shared-flight state is searched only when a lookup passes others = true.
     */
    val sharedFlightsState =
        localDataSource.sharedFlightsSource.stateIn(
            scope, SharingStarted.WhileSubscribed(5000), listOf()
        )

    val sharedFoldersState = localDataSource.sharedFoldersSource.stateIn(
        scope, SharingStarted.WhileSubscribed(5000), listOf()
    )


    /**
     * Returns true when the flight can leave the pending-save queue: either the cloud save
     * succeeded, or the cloud reported the object missing or stale and the local changes were
     * reverted. Any other failure returns false and keeps the flight queued for the next sync.
     */
    private suspend fun saveFlightOnCloud(flight: LCParseFlight): Boolean {
        var err: ParseException? = null
        var save_to_local_after = false

        try {
            // Upload file to cloud
            flight.uploadCloudFile()

            // Store date objects as long values and apply after save
            val localTimes = flight.invalidateLocalTimes(true)
            var isNew = false
            try {
                // A flight with no objectId has never reached the server. Only existing flights
                // get their version bumped, and syncAsync later compares that version to spot
                // newer cloud copies.
                isNew = flight.objectId == null
                if (!isNew) flight.version = flight.version + 1
                remoteDataSource.saveFlight(flight)
            } catch (e: ParseException) {
                err = e
            }
            if (null == err) {
                try {
                    save_to_local_after = true
                    Log.d(TAG, "Flight successfully saved on cloud: '" + flight.name + "'")
                    if (isNew)
                        // Runs only for a first upload, passing the first element of the first
                        // pair returned by invalidateLocalTimes.
                        flight.renameTempCacheFile(localTimes[0].first)
                } catch (e: ParseException) {
                    err = e
                }
            }
            // Both error kinds revert the flight and still mark it for a local save, so it is
            // dropped from the queue instead of being retried forever.
            if (err != null) {
                Log.d(TAG, "Failed to save flight: '" + flight.name + "'")
                err.printStackTrace()
                // Missing or stale object on the cloud: drop the local changes
                if (err.code == ParseException.OBJECT_NOT_FOUND
                    || err.message == "StaleUpdate"
                ) {
                    Log.d(
                        TAG,
                        "reverting local changes (err code=" + err.code + " msg=" + err.message + ")"
                    )
                    flight.revert()
                    save_to_local_after = true
                }
            }
            // Apply stored date objects to local entry
            flight.applyLocalTimes(localTimes)
        } catch (e: Exception) {
            Log.d(TAG, "Failed to save flight file data: '" + flight.name + "'")
            e.printStackTrace()
        }

        if (!save_to_local_after)
            return false

        // The local save persists server-set fields or reverted values. Unpinning then removes the
        // flight from the to-save queue.
        localDataSource.saveFlight(flight)
        localDataSource.unpinFlightToSave(flight)

        return true
    }


    /**
     * The pending flag is cleared up front and set again only on failure, so a folder that fails
     * to save is retried on the next sync. Unlike flights, only OBJECT_NOT_FOUND triggers a
     * revert.
     */
    private suspend fun saveFolderOnCloud(folder: LCParseFolder): Boolean {
        var err: ParseException? = null
        var save_to_local_after = false

        // Clear pending save flag
        localDataSource.clearFolderPendingSave(folder)

        // Store date objects as long values and apply after save
        val localTimes = folder.invalidateLocalTimes(true)

        try {
            remoteDataSource.saveFolder(folder)
        } catch (e: ParseException) {
            err = e
        }

        if (null == err) {
            try {
                save_to_local_after = true
                Log.d(TAG, "Folder successfully saved on cloud: '" + folder.name + "'")
            } catch (e: ParseException) {
                err = e
            }
        }
        if (err != null) {
            Log.d(TAG, "Failed to save Folder: '" + folder.name + "'")
            err.printStackTrace()
            // Missing object on the cloud: drop the local changes
            if (err.code == ParseException.OBJECT_NOT_FOUND) {
                Log.d(
                    TAG,
                    "reverting local changes for folder (err code=" + err.code + " msg=" + err.message + ")"
                )
                folder.revert()
                save_to_local_after = true
            }
        }

        // Apply stored date objects to local entry
        folder.applyLocalTimes(localTimes)

        if (!save_to_local_after) {
            localDataSource.markFolderPendingSave(folder)
        } else {
            localDataSource.saveFolder(folder)
        }

        return save_to_local_after
    }

    /**
     * A delete that succeeds, or that fails with OBJECT_NOT_FOUND because the object is already
     * gone, leaves the to-delete queue. Other errors keep the flight queued for retry.
     */
    private suspend fun deleteFlightOnCloud(flight: LCParseFlight) {
        var deleted = false
        try {
            remoteDataSource.deleteFlight(flight)
            deleted = true
            Log.d(TAG, "Flight successfully deleted on cloud: '${flight.name}'")
        } catch (e: ParseException) {
            Log.d(TAG, "Failed deleting '${flight.name}' (code=${e.code})")
            deleted = e.code == ParseException.OBJECT_NOT_FOUND
        }
        if (deleted) localDataSource.unpinFlightToDelete(flight)
    }

    fun getSharedFoldersFlow() = sharedFoldersState

    /**
     * Each pair holds a local ID and whether it refers to a folder. A null or unknown
     * folderLocalID gives a null parent, which moves the items to the root.
     */
    suspend fun moveObjectsToFolder(objects: List<Pair<String, Boolean>>, folderLocalID: String?) {
        val parent = folderLocalID?.let { findFolderByLocalId(it) }

        for ((objectID, isFolder) in objects) {
            if (isFolder) {
                val folder = findFolderByLocalId(objectID) ?: continue
                // Skips only a folder moved into itself. Deeper cycles are not checked here.
                if (folder.getLocalID() == folderLocalID) continue
                folder.refreshAcl()
                folder.setParent(parent)
                // Folders are saved silently. Moved flights already schedule a sync through
                // persistFlight, and the final notifyChanged covers the folders.
                saveFolder(folder, true)
            } else {
                val flight = findFlightByLocalId(objectID) ?: continue
                flight.refreshAcl()
                flight.parent = parent
                // Moved flights are saved locally and queued for the cloud save.
                persistFlight(flight, saveOnCloud = true, updateTimestamp = true)
            }
        }

        notifyChanged()
    }

    /**
     * Optionally writes new file data to the cache first, then saves locally. Only saveOnCloud
     * queues the flight for upload and schedules a sync.
     */
    private suspend fun persistFlight(flight: LCParseFlight, saveOnCloud: Boolean, updateTimestamp: Boolean = true, newData: ByteArray? = null) {
        if (newData != null) flight.saveToCacheFile(newData, true)
        if (updateTimestamp) flight.setLocalUpdateTime(System.currentTimeMillis())
        localDataSource.saveFlight(flight)
        if (saveOnCloud) {
            localDataSource.saveFlightToSave(flight)
            notifyChanged()
        }
    }

    /**
     * A null current folder ID means the root, which matches items whose parent is null.
     */
    fun hasItemInCurrentFolder(name: String) =
        hasItemInFolder(name, cache.getCurrentFolderFlow().value)

    /**
     * Names must match exactly. Folders are checked before flights. For example, the name "A" with
     * folderId null finds a root folder or root flight named "A".
     */
    fun hasItemInFolder(name: String, folderId: String?):Boolean {
        val foundFolder = foldersFlow.value.find { it.name == name && it.parent?.getLocalID() == folderId }
        return if (foundFolder != null) true
        else flightsFlow.value.find { it.name == name && it.parent?.getLocalID() == folderId } != null
    }

    // Reports 0 once the flight was saved, -1 if no flight with that name is in the current folder.
    fun overwriteFlight(name: String, data: ByteArray, completion: ((Int) -> Unit)?) {
        scope.launch {
            val folder = cache.getCurrentFolderFlow().value
            // Only the first flight with this name in the current folder is overwritten.
            val flight = flightsFlow.value.find {
                it.name == name && it.parent?.getLocalID() == folder
            }
            if (flight != null) {
                persistFlight(flight, saveOnCloud = true, newData = data)
                completion?.invoke(0)
            }
            else completion?.invoke(-1)
        }
    }

    /**
     * Searches own flights, then shared ones. If the ID matches nothing, neither the field nor the
     * flow changes, and because the work is launched, currentFlight is not yet updated when this
     * returns.
     */
    fun setCurrentFlight(localID: String) {
        scope.launch {
            findFlightByLocalId(localID, true)?.also {
                updateCurrentFlight(it)
                currentFlightFlow.emit(it)
            }
        }
    }

    /**
     * Does not emit, so eventFlow collectors are not told about this change.
     */
    fun updateCurrentFlight(flight: LCParseFlight?) {
        currentFlight = flight
    }

    /**
     * Does nothing when no flight is loaded. The flight is captured now, so a later unload does
     * not stop this save.
     */
    fun saveCurrentFlight(bytes: ByteArray?) {
        currentFlight?.also {
            scope.launch {
                saveFlight(it, true, bytes)
            }
        }
    }

    /**
     * Both renames run asynchronously in the repository scope, and the action receives the
     * repository itself.
     */
    fun renameFlight(f: LCParseFlight, newName: String) {
        scope.launch {
            RenameFlightAction(f, newName, this@FlightsRepository).run()
        }
    }

    fun renameFolder(f: LCParseFolder, newName: String) {
        scope.launch {
            RenameFolderAction(f, newName, this@FlightsRepository).run()
        }
    }

    /**
     * Always queues the flight for a cloud save. silent only skips scheduling, so batch callers
     * such as copyFlights can schedule once at the end.
     */
    suspend fun saveFlight(flight: LCParseFlight, shouldDoBackup: Boolean, bytes: ByteArray? = null, silent: Boolean = false) {
        if (shouldDoBackup) {
            flight.saveToCacheFile(bytes, true)
        }
        flight.setLocalUpdateTime(System.currentTimeMillis())
        localDataSource.saveFlight(flight)
        localDataSource.saveFlightToSave(flight)
        if (!silent) {
            notifyChanged()
        }
    }

    /**
     * Marks the folder pending before the local save, so syncAsync picks it up from
     * getFoldersPendingCloudSave.
     */
    suspend fun saveFolder(folder: LCParseFolder, silent: Boolean = false) {
        folder.setLocalUpdateTime(System.currentTimeMillis())
        localDataSource.markFolderPendingSave(folder)
        localDataSource.saveFolder(folder)
        if (!silent) {
            notifyChanged()
        }
    }

    /**
     * The default parent is the folder selected at call time. shouldDoBackup is false, so no cache
     * write happens here, and the bytes go only to LCParseFlight.create.
     */
    suspend fun saveNewFlight(name: String, bytes: ByteArray?, parent: LCParseFolder? = findSelectedFolder(), silent: Boolean = false): LCParseFlight {
        val newFlight = LCParseFlight.create(name, parent, LCFlightType.WAYPOINT, null, bytes)
        saveFlight(newFlight, false, silent = silent)
        return newFlight
    }

    suspend fun saveNewFolder(name: String, parent: LCParseFolder?, silent: Boolean = false): LCParseFolder {
        val newFolder = LCParseFolder.create(name, parent)
        saveFolder(newFolder, silent)
        return newFolder
    }

    /**
     * Push comes first (folders, then deletions, then flights), then a pull. This returns
     * LoggedOut without any work when no Parse user is signed in.
     */
    fun syncAsync(flightId: String?): Deferred<FlightsSyncWorkerResult> = scope.async {
        var finalFlightToLoad: String? = flightId

        Log.d(TAG, "Starting flight sync")

        if (ParseUser.getCurrentUser() == null) {
            return@async FlightsSyncWorkerResult.LoggedOut
        }

        Log.d(TAG, "user logged in, syncing flights...")

        var foldersToSave = localDataSource.getFoldersPendingCloudSave()
        Log.d(TAG, "-> ${foldersToSave.size} folders to save")
        // With the sync-local preference on, the list keeps only folders that failed to save. With
        // it off, the list still holds every pending folder, and either way the list later
        // protects those folders from pruning.
        if (cache.getSyncLocalFlow().value) foldersToSave = foldersToSave.filter {
            !saveFolderOnCloud(it)
        }

        val flightsToDelete = localDataSource.getFlightsToDelete()
        Log.d(TAG, "-> ${flightsToDelete.size} flights to delete")
        // Deletions are pushed whatever the sync-local preference says.
        for (flight in flightsToDelete) deleteFlightOnCloud(flight)

        var flightsToSave = localDataSource.getFlightsToSave()
        Log.d(TAG, "-> ${flightsToSave.size} flights to save")
        if (cache.getSyncLocalFlow().value) flightsToSave = flightsToSave.filter {
            !saveFlightOnCloud(it)
        }

        // Refreshed sources make the snapshots below reflect the saves, reverts and unpins done
        // above.
        localDataSource.updateFoldersSource()
        localDataSource.updateFlightsSource()
        localDataSource.updateSharedFoldersSource()
        localDataSource.updateSharedFlightsSource()

        val localFlights = localDataSource.flightsSource.value
        Log.d(TAG, "-> ${localFlights.size} local flights")
        val localFolders = localDataSource.foldersSource.value
        Log.d(TAG, "-> ${localFolders.size} local folders")
        val localTeamFlights = localDataSource.sharedFlightsSource.value
        Log.d(TAG, "-> ${localTeamFlights.size} local shared flights")
        val localTeamFolders = localDataSource.sharedFoldersSource.value
        Log.d(TAG, "-> ${localTeamFolders.size} local shared folders")

        // Versions are captured before the fetch, and their indices line up with localFlights, so
        // indexOf below finds each flight's stored version.
        val localVersions = localFlights.map { it.version }
        val localTeamVersions = localTeamFlights.map { it.version }

        // A ParseException from any of the four fetches aborts the pull. Errors fetching single
        // flights are caught inside the loops.
        try {
            val cloudFlights = remoteDataSource.fetchFlights()

            Log.d(TAG, "-> ${cloudFlights.size} cloud flights")
            val cloudFolders = remoteDataSource.fetchFolders()

            Log.d(TAG, "-> ${cloudFolders.size} cloud folders")
            val cloudTeamFlights = remoteDataSource.fetchSharedFlights()

            Log.d(TAG, "-> ${cloudTeamFlights.size} cloud shared flights")
            val cloudTeamFolders = remoteDataSource.fetchSharedFolders()

            Log.d(TAG, "-> ${cloudTeamFolders.size} cloud shared folders")

            // remove flights which do not exist on cloud anymore and are not waiting to be saved

            for (localFlight in localFlights) {
                // Removes the flight locally only (alsoOnRemoteDb false). multiple = true avoids
                // scheduling another sync for each deletion.
                if (!cloudFlights.contains(localFlight) && !flightsToSave.contains(localFlight)) {
                    Log.d(TAG, "Deleting local flight '${localFlight.name}'")
                    deleteFlight(localFlight, false, multiple = true)
                }
            }

            for (localFolder in localFolders) {
                if (!cloudFolders.contains(localFolder) && !foldersToSave.contains(localFolder)) {
                    Log.d(TAG, "Deleting local folder '${localFolder.name}'")
                    deleteFolder(localFolder, false, multiple = true)
                }
            }

            // Shared items are pruned with no pending-save check.
            for (localTeamFlight in localTeamFlights) {
                if (!cloudTeamFlights.contains(localTeamFlight)) {
                    Log.d(TAG, "Deleting local shared flight '${localTeamFlight.name}'")
                    localDataSource.deleteSharedFlight(localTeamFlight)
                }
            }

            for (localTeamFolder in localTeamFolders) {
                if (!cloudTeamFolders.contains(localTeamFolder)) {
                    Log.d(TAG, "Deleting local shared folder '${localTeamFolder.name}'")
                    localDataSource.deleteSharedFolder(localTeamFolder)
                }
            }

            // flush folders
            localDataSource.saveFolders(cloudFolders)

            // flush team folders
            localDataSource.saveSharedFolders(cloudTeamFolders)

            // find flights to load, build a list of flights

            val flightsLoaded = ArrayList<LCParseFlight>()
            // Example: a local copy at version 3 is reloaded when the cloud has version 4, skipped
            // when the cloud has 3, and any flight missing locally is always loaded.
            val flightsToLoad = cloudFlights.filter {
                !localFlights.contains(it) || it.version > localVersions[localFlights.indexOf(it)]
            }

            for (flightToLoad in flightsToLoad) {
                val message = if (!localFlights.contains(flightToLoad)) "it was not found in local" else "it has a new version"

                Log.d(TAG, "Syncing '${flightToLoad.name}' because $message")
                try {
                    flightToLoad.fetchCloudFile()
                    flightToLoad.markAsSynced()
                    flightsLoaded += flightToLoad

                    // When the caller passed no flightId, a re-downloaded current flight sets
                    // finalFlightToLoad to its objectId, which forces a reload at the end.
                    if (finalFlightToLoad == null) {
                        if (currentFlight?.objectId == flightToLoad.objectId) {
                            finalFlightToLoad = currentFlight?.objectId
                        }
                    }
                } catch (e: ParseException) {
                    // on a connection failure, check whether the flight file is gone from the server
                    val file = flightToLoad.file
                    // The HEAD probe runs only for a connection failure on a flight whose file has
                    // a non-empty URL. A 404 deletes the flight locally and queues a cloud delete.
                    // An IOException just logs, and the flight is tried again next sync.
                    if (file != null && file.url.isNotEmpty() && e.code == ParseException.CONNECTION_FAILED) {
                        val request = Request.Builder().url(file.url).head().build()
                        try {
                            httpClient.newCall(request).execute().use { response ->
                                if (response.code == 404) {
                                    Log.d(TAG, "Deleting '${flightToLoad.name}' because its file is 404")
                                    deleteFlight(flightToLoad, true, multiple = true)
                                }
                            }
                        } catch (ioException: IOException) {
                            Log.d(TAG, "Failed to HEAD flight file: ${file.url}")
                            ioException.printStackTrace()
                        }
                    }
                }
            }

            // flush flights
            localDataSource.saveFlights(flightsLoaded)

            // Same version rule as above, but shared flights are not marked as synced, and their
            // errors are only printed.
            val teamFlightsToLoad = cloudTeamFlights.filter {
                !localTeamFlights.contains(it) || it.version > localTeamVersions[localTeamFlights.indexOf(it)]
            }
            val teamFlightsLoaded = arrayListOf<LCParseFlight>()

            for (teamFlightToLoad in teamFlightsToLoad) {
                val message = if (!localTeamFlights.contains(teamFlightToLoad)) "it was not found in local" else "it has a new version"

                Log.d(TAG, "Syncing SHARED '${teamFlightToLoad.name}' because $message")
                try {
                    teamFlightToLoad.fetchCloudFile()
                    teamFlightsLoaded += teamFlightToLoad

                    if (finalFlightToLoad == null) {
                        if (currentFlight?.objectId == teamFlightToLoad.objectId) {
                            finalFlightToLoad = currentFlight?.objectId
                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }

            // flush team flights
            localDataSource.saveSharedFlights(teamFlightsLoaded)

            // force flight reload too
            finalFlightToLoad?.let {
                // setCurrentFlight launches its own coroutine, so the reload may finish after this
                // sync returns Success.
                Log.d(TAG, "forcing reload of flightId=${it}")
                setCurrentFlight(it)
            }

            return@async FlightsSyncWorkerResult.Success
        } catch (e: ParseException) {
            Log.d(TAG, "Failed to fetch cloud flights")
            e.printStackTrace()

            // An invalid session token is reported separately. Every other fetch error is Fail.
            return@async if (e.code == ParseException.INVALID_SESSION_TOKEN) FlightsSyncWorkerResult.InvalidSession else FlightsSyncWorkerResult.Fail
        }
    }

    /**
     * The reason is only logged. The enqueued sync carries no flight ID.
     */
    fun scheduleSync(reason: String) {
        Log.d(TAG, "scheduleSync: $reason")
        MissionSyncScheduler.enqueueSync(workManager, null)
    }

    fun syncFlights() = scheduleSync("sync requested")

    // A change saved here reaches the server through the sync worker.
    private fun notifyChanged() = scheduleSync("local change")

    /**
     * The field is cleared inside a launched coroutine, so it may still be set right after this
     * returns.
     */
    fun unloadCurrentFlight() {
        scope.launch {
            updateCurrentFlight(null)
            currentFlightFlow.emit(null)
        }
    }

    /**
     * The copy goes into the currently selected folder, not the original's folder, and its cache
     * file is not written here.
     */
    suspend fun copyFlight(flight: LCParseFlight, silent: Boolean) {
        val folder = findSelectedFolder()
        val copy = LCParseFlight.duplicate(flight, null, folder)
        saveFlight(copy, false, null, silent)
    }

    /**
     * Unknown IDs are skipped. Copies are saved silently, and one sync is scheduled at the end.
     */
    suspend fun copyFlights(flightIds: List<String>) {
        for (flightId in flightIds) {
            val original = findFlightByLocalId(flightId)
            if (original != null) {
                copyFlight(original, silent = true)
            }
        }
        notifyChanged()
    }

    /**
     * Unpinning from the to-save queue stops a deleted flight from being uploaded again.
     * alsoOnRemoteDb adds it to the to-delete queue that the next sync pushes.
     */
    suspend fun deleteFlight(flight: LCParseFlight, alsoOnRemoteDb: Boolean, multiple: Boolean = false) {
        flight.prepareCacheFile()
        localDataSource.deleteFlight(flight)
        localDataSource.unpinFlightToSave(flight)

        if (alsoOnRemoteDb) {
            localDataSource.saveFlightToDelete(flight)
        }

        // Check if current flight is deleted, if yes, reset to null
        currentFlight?.let {
            if (it.getLocalID() == flight.getLocalID()) {
                unloadCurrentFlight()
            }
        }

        if (!multiple) {
            notifyChanged()
        }
    }

    /**
     * Only the folder itself is removed here. The cloud delete goes through Parse
     * deleteEventually, not through the to-delete queue used for flights.
     */
    suspend fun deleteFolder(folder: LCParseFolder, alsoOnRemoteDb: Boolean, multiple: Boolean = false) {
        localDataSource.clearFolderPendingSave(folder)
        localDataSource.deleteFolder(folder)
        if (alsoOnRemoteDb) {
            folder.deleteEventually()
        }
        if (!multiple) {
            notifyChanged()
        }
    }

    // Each pair holds a local ID and whether it refers to a folder.
    suspend fun deleteObjects(deleteList: List<Pair<String, Boolean>>) {
        // The lookups use others = false, so shared items are never deleted from here.
        for (o in deleteList) {
            if (o.second) {
                findFolderByLocalId(o.first)?.let {
                    deleteFolder(it, alsoOnRemoteDb = true, multiple = true)
                }
            } else {
                findFlightByLocalId(o.first)?.let {
                    deleteFlight(it, alsoOnRemoteDb = true, multiple = true)
                }
            }

        }
        notifyChanged()
    }

    // Matches on flight name, parent folder name and cached file content.
    suspend fun findFlight(name: String, folderName: String?, data: ByteArray): LCParseFlight? {
        // Parent folders are compared by name, not ID, and a null folderName matches root flights.
        // The cache file is read only for flights whose names match, and the first match is
        // returned.
        flightsFlow.value.forEach {
            if (it.name == name && it.parent?.name == folderName &&
                it.readCacheFile().contentEquals(data)
            ) {
                return it
            }
        }
        return null
    }

    /**
     * Returns null when the current folder ID is null, meaning the root, or when no own folder has
     * that ID.
     */
    fun findSelectedFolder(): LCParseFolder? {
        return foldersFlow.value.firstOrNull {
            it.getLocalID() == cache.getCurrentFolderFlow().value
        }
    }

    /**
     * Searches own flights first, and shared flights only when others is true.
     */
    fun findFlightByLocalId(
        localID: String,
        others: Boolean = false,
    ): LCParseFlight? {
        return flightsFlow.value.find {
            it.getLocalID() == localID
        } ?: if (others)
            sharedFlightsState.value.find {
                it.getLocalID() == localID
            } else null
    }

    /**
     * Same lookup order as findFlightByLocalId, applied to folders.
     */
    fun findFolderByLocalId(
        localID: String,
        others: Boolean = false,
    ): LCParseFolder? {
        return foldersFlow.value.find {
            it.getLocalID() == localID
        } ?: if (others)
            sharedFoldersState.value.find {
                it.getLocalID() == localID
            } else null
    }
}

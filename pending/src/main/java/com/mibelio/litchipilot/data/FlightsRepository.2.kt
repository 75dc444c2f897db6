package com.mibelio.litchipilot.data

import android.util.Log
import androidx.work.WorkManager
import com.mibelio.litchipilot.data.defs.LCParseFlight
import com.parse.ParseException
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.v_2
import kotlinx.coroutines.launch
import okhttp3.w_2

class FlightsRepository {

    companion object {
        private val TAG = FlightsRepository::class.simpleName
    }

    private lateinit var localDataSource: FlightsLocalDataSource
    private lateinit var remoteDataSource: FlightDataStore
    private lateinit var cache: FlightPreferences
    private lateinit var workManager: WorkManager
    private lateinit var httpClient: w_2
    private lateinit var scope: CoroutineScope
    private lateinit var flightsFlow: v_2
    private lateinit var foldersFlow: v_2
    private lateinit var errorState: v_2

    private suspend fun deleteFlightOnCloud(flight: LCParseFlight) {
        var deleted = false
        try {
            remoteDataSource.deleteFlight(flight)
            deleted = true
            Log.d(TAG, "Flight successfully deleted on cloud: '${flight.name}'")
        } catch (e: ParseException) {
            Log.d(TAG, "Failed deleting '${flight.name}' (code=${e.code})")
            // A not-found error counts as deleted, so the pending deletion is unpinned; any other
            // error leaves it pinned.
            deleted = e.code == ParseException.OBJECT_NOT_FOUND
        }
        if (deleted) localDataSource.unpinFlightToDelete(flight)
    }

    fun getSyncStateFlow() = errorState

    suspend fun moveObjectsToFolder(objects: List<Pair<String, Boolean>>, folderLocalID: String?) {
        // A null or unknown folder ID gives a null parent for every moved item.
        val parent = folderLocalID?.let { findFolderByLocalId(it) }

        for ((objectID, isFolder) in objects) {
            if (isFolder) {
                val folder = findFolderByLocalId(objectID) ?: continue
                // Skips moving a folder into itself.
                if (folder.getLocalID() == folderLocalID) continue
                folder.refreshAcl()
                folder.setParent(parent)
                saveFolder(folder, isCreation = true)
            } else {
                val flight = findFlightByLocalId(objectID) ?: continue
                flight.refreshAcl()
                flight.setFolder(parent)
                // Moved flights are saved locally only, not on the cloud.
                persistFlight(flight, saveOnCloud = false, updateTimestamp = true)
            }
        }

        // State is refreshed once, after every object has been handled.
        updateFlightsState()
    }

    fun hasItemInCurrentFolder(name: String) =
        hasItemInFolder(name, cache.getCurrentFolderFlow().value)

    fun hasItemInFolder(name: String, folderId: String?):Boolean {
        // Names only clash within the same parent; a null folderId matches items that have no
        // parent.
        val foundFolder = foldersFlow.value.find { it.name == name && it.getParent()?.getLocalID() == folderId }
        return if (foundFolder != null) true
        else flightsFlow.value.find { it.name == name && it.getParent()?.getLocalID() == folderId } != null
    }

    // Reports 0 once the flight was saved, -1 if no flight with that name is in the current folder.
    fun overwriteFlight(name: String, data: ByteArray, completion: ((Int) -> Unit)?) {
        scope.launch {
            val folder = cache.getCurrentFolderFlow().value
            // Only the first flight with this name in the current folder is overwritten.
            val flight = getFlightsState().value.find {
                it.name == name && it.getParent()?.getLocalID() == folder
            }
            if (flight != null) {
                persistFlight(flight, saveOnCloud = true, fileChanged = data)
                completion?.invoke(0)
            }
            else completion?.invoke(-1)
        }
    }
}

package com.mibelio.litchipilot.data

import android.util.Log
import androidx.work.WorkManager
import com.mibelio.litchipilot.data.defs.LCParseFlight
import com.mibelio.litchipilot.data.defs.LCParseFolder
import com.parse.ParseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import okhttp3.OkHttpClient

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

    private var currentFlight: LCParseFlight? = null

    private val localDataSource: FlightsLocalDataSource = flightsLocalDataSource

    private val remoteDataSource: FlightDataStore = flightsNetworkDataSource

    private val cache: FlightPreferences = preferenceRepository

    private val httpClient: OkHttpClient = httpClient

    private val workManager: WorkManager = workManager

    private val scope: CoroutineScope = externalScope

    private val waypointState = MutableStateFlow(WaypointMode.ReadyToFly)
    private val state: StateFlow<WaypointMode> = waypointState.asStateFlow()


    /**
     * Replays the latest flight to new subscribers. Emitting never suspends because the oldest
     * value is dropped.
     */
    private val currentFlightFlow = MutableSharedFlow<LCParseFlight>(
        1, 0, BufferOverflow.DROP_OLDEST
    )
    val eventFlow = currentFlightFlow.asSharedFlow()

    /**
     * Starts with an empty list and keeps the upstream alive for 5 s after the last subscriber
     * leaves.
     */
    val flightsFlow = localDataSource.flightsSource.stateIn(
        scope, SharingStarted.WhileSubscribed(5000L), listOf()
    )

    val foldersFlow = localDataSource.foldersSource.stateIn(
        scope, SharingStarted.WhileSubscribed(5000L), listOf()
    )

    val otherFlightsState =
        localDataSource.sharedFlightsSource.stateIn(
            scope, SharingStarted.WhileSubscribed(5000), listOf()
        )

    val errorState = localDataSource.sharedFoldersSource.stateIn(
        scope, SharingStarted.WhileSubscribed(5000), listOf()
    )


    /**
     * Returns true only when the local copy was written: after a cloud save, or after a revert. On
     * false the pending pin stays in place for a later attempt.
     */
    private suspend fun saveFlightOnCloud(flight: LCParseFlight): Boolean {
        var err: ParseException? = null
        var save_to_local_after = false

        try {
            // Upload file to cloud
            flight.uploadCloudFile()

            // Store date objects as long values and apply after save
            val localTimes = flight.collectLocalTimes(true)
            var isNew = false
            try {
                // Read before the remote save so it reflects whether the flight existed on the
                // cloud before this call.
                isNew = flight.objectId == null
                // Only flights already on the cloud get a version bump. New ones keep their
                // initial version.
                if (!isNew) flight.setNewVersion(flight.nextVersion())
                remoteDataSource.saveFlight(flight)
            } catch (e: ParseException) {
                err = e
            }
            if (null == err) {
                try {
                    save_to_local_after = true
                    Log.d(TAG, "Flight successfully saved on cloud: '" + flight.name + "'")
                    if (isNew)
                        // Only a new flight's temporary cache file is renamed, keyed on the first
                        // collected time.
                        flight.renameTempCacheFile(localTimes[0].first)
                } catch (e: ParseException) {
                    err = e
                }
            }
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
                    // The reverted state is then saved locally and unpinned, so this save is not
                    // retried.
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

        localDataSource.saveFlight(flight)
        // Unpin only after the local save, so a failure in between still leaves the flight queued.
        localDataSource.unpinFlightToSave(flight)

        return true
    }


    /**
     * Unlike flights, a "StaleUpdate" message does not trigger a revert here.
     */
    private suspend fun saveFolderOnCloud(folder: LCParseFolder): Boolean {
        var err: ParseException? = null
        var save_to_local_after = false

        // Clear pending save flag
        localDataSource.clearFolderPendingSave(folder)

        // Store date objects as long values and apply after save
        val localTimes = folder.collectLocalTimes(true)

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
            // The pending flag was cleared at the start, so a failed save must set it again to be
            // retried.
            localDataSource.markFolderPendingSave(folder)
        } else {
            localDataSource.saveFolder(folder)
        }

        return save_to_local_after
    }

}

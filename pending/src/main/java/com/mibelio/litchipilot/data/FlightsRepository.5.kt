package com.mibelio.litchipilot.data

import androidx.work.WorkManager
import com.mibelio.litchipilot.data.defs.LCParseFlight
import com.mibelio.litchipilot.data.defs.LCParseFolder
import com.mibelio.litchipilot.data.sync.MissionSyncScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.k_2
import kotlinx.coroutines.flow.p_2
import kotlinx.coroutines.flow.v_2
import kotlinx.coroutines.launch
import okhttp3.w_2

class FlightsRepository(
    private val localDataSource: FlightsLocalDataSource,
    private val remoteDataSource: FlightDataStore,
    private val cache: FlightPreferences,
    private val httpClient: w_2,
    private val workManager: WorkManager,
    private val scope: CoroutineScope,
    private val currentFlightFlow: k_2<LCParseFlight?>,
    private val eventFlow: p_2<FlightEvent>,
    private val flightsFlow: v_2<LCParseFlightsList>,
    private val foldersFlow: v_2<LCParseFlightsList>,
    private val otherFlightsState: v_2<OtherFlyFunction.LoadState>,
    private val errorState: v_2<Event<Exception>?>
) {
    private var currentFlight: LCParseFlight? = null

    companion object {
        private val TAG = FlightsRepository::class.simpleName
    }

    fun scheduleSync(reason: String) {
        MissionSyncScheduler.enqueueSync(workManager, reason)
    }

    fun unloadCurrentFlight() {
        scope.launch {
            // Clear the stored flight before emitting null, so collectors never see a stale
            // current flight.
            updateCurrentFlight(null)
            currentFlightFlow.emit(null)
        }
    }

    suspend fun copyFlight(flight: LCParseFlight, copyMediaFile: Boolean) {
        // The copy goes into the selected folder, not the original's folder.
        val folder = findSelectedFolder()
        val copy = LCParseFlight.duplicate(flight, null, folder)
        saveFlight(copy, false, null, copyMediaFile)
    }

    suspend fun copyFlights(flightIds: List<String>) {
        // Ids with no matching flight are skipped silently; the list refreshes once after the
        // loop.
        for (flightId in flightIds) {
            val original = findFlight(flightId)
            if (original != null) {
                copyFlight(original, copyMediaFile = true)
            }
        }
        refreshFlights()
    }

    suspend fun deleteFlight(flight: LCParseFlight, alsoOnRemoteDb: Boolean, multiple: Boolean) {
        flight.prepareCacheFile()
        localDataSource.deleteFlight(flight)
        localDataSource.unpinFlightToSave(flight)

        // Only records the flight in local data for remote deletion; nothing remote is deleted in
        // this call.
        if (alsoOnRemoteDb) {
            localDataSource.saveFlightToDelete(flight)
        }

        // Check if current flight is deleted, if yes, reset to null
        currentFlight?.let {
            if (it.getOwnFlightIdIfShared() == flight.getOwnFlightIdIfShared()) {
                unloadCurrentFlight()
            }
        }

        // Batch callers pass multiple = true and refresh once themselves, avoiding a refresh per
        // item.
        if (!multiple) {
            refreshFlights()
        }
    }

    suspend fun deleteFolder(folder: LCParseFolder, alsoOnRemoteDb: Boolean, multiple: Boolean) {
        localDataSource.clearFolderPendingSave(folder)
        localDataSource.deleteFolder(folder)
        if (alsoOnRemoteDb) {
            folder.deleteEventually()
        }
        if (!multiple) {
            refreshFlights()
        }
    }
}

package com.mibelio.litchipilot.data

import android.util.Log
import androidx.work.WorkManager
import com.mibelio.litchipilot.data.defs.LCParseFlight
import com.mibelio.litchipilot.data.sync.FlightsSyncWorkerResult
import com.parse.ParseException
import com.parse.ParseUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

class FlightsRepository(
    private val localDataSource: FlightsLocalDataSource,
    private val remoteDataSource: FlightsRemoteDataSource,
    private val cache: FlightsSyncSettings,
    private val httpClient: OkHttpClient,
    private val workManager: WorkManager,
    private val scope: CoroutineScope,
) {
    companion object {
        private val tag = FlightsRepository::class.java.simpleName
    }

    /**
     * Runs in the injected scope and reports the outcome as a result value; only ParseException
     * from the cloud fetch block is turned into a result, anything else fails the Deferred.
     */
    fun syncAsync(flightId: String?): Deferred<FlightsSyncWorkerResult> = scope.async {
        var finalFlightToLoad: String? = flightId

        Log.d(tag, "Starting flight sync")

        // Returns before any local or cloud change, so a logged-out sync leaves local data
        // untouched.
        if (ParseUser.getCurrentUser() == null) {
            return@async FlightsSyncWorkerResult.LoggedOut
        }

        Log.d(tag, "user logged in, syncing flights...")

        var foldersToSave = localDataSource.getFoldersPendingCloudSave()
        Log.d(tag, "-> ${foldersToSave.size} folders to save")
        // After the filter, only folders whose cloud save did not succeed remain. With local sync
        // off, every pending folder remains, and the list later keeps those folders from being
        // deleted locally.
        if (cache.syncLocalFlow.value) foldersToSave = foldersToSave.filter {
            !saveFolderOnCloud(it)
        }

        val flightsToDelete = localDataSource.getFlightsToDelete()
        Log.d(tag, "-> ${flightsToDelete.size} flights to delete")
        for (flight in flightsToDelete) deleteFlightOnCloud(flight)

        var flightsToSave = localDataSource.getFlightsToSave()
        Log.d(tag, "-> ${flightsToSave.size} flights to save")
        // As with folders, the remaining list protects unsaved flights from the cloud-based
        // deletion below.
        if (cache.syncLocalFlow.value) flightsToSave = flightsToSave.filter {
            !saveFlightOnCloud(it)
        }

        // Refresh after the pushes and deletes so the snapshots below include their effects.
        localDataSource.updateFoldersSource()
        localDataSource.updateFlightsSource()
        localDataSource.updateTeamFoldersSource()
        localDataSource.updateTeamFlightsSource()

        val localFlights = localDataSource.flightsSource.value
        Log.d(tag, "-> ${localFlights.size} local flights")
        val localFolders = localDataSource.foldersSource.value
        Log.d(tag, "-> ${localFolders.size} local folders")
        val localTeamFlights = localDataSource.teamFlightsSource.value
        Log.d(tag, "-> ${localTeamFlights.size} local shared flights")
        val localTeamFolders = localDataSource.teamFoldersSource.value
        Log.d(tag, "-> ${localTeamFolders.size} local shared folders")

        // Versions are kept parallel to localFlights by index, for the lookup in the load filter.
        val localVersions = localFlights.map { it.version2 }
        val localTeamVersions = localTeamFlights.map { it.version2 }

        try {
            val cloudFlights = remoteDataSource.syncLocalData()

            Log.d(tag, "-> ${cloudFlights.size} cloud flights")
            val cloudFolders = remoteDataSource.fetchFlights()

            Log.d(tag, "-> ${cloudFolders.size} cloud folders")
            val cloudTeamFlights = remoteDataSource.deleteAllFlights()

            Log.d(tag, "-> ${cloudTeamFlights.size} cloud shared flights")
            val cloudTeamFolders = remoteDataSource.fetchFolders()

            Log.d(tag, "-> ${cloudTeamFolders.size} cloud shared folders")

            // remove flights which do not exist on cloud anymore and are not waiting to be saved

            for (localFlight in localFlights) {
                // A local flight survives only if the cloud still has it or it is still waiting to
                // be saved.
                if (!cloudFlights.contains(localFlight) && !flightsToSave.contains(localFlight)) {
                    Log.d(tag, "Deleting local flight '${localFlight.name}'")
                    deleteFlight(localFlight, false, silent = true)
                }
            }

            for (localFolder in localFolders) {
                if (!cloudFolders.contains(localFolder) && !foldersToSave.contains(localFolder)) {
                    Log.d(tag, "Deleting local folder '${localFolder.name}'")
                    deleteFolder(localFolder, false, silent = true)
                }
            }

            for (localTeamFlight in localTeamFlights) {
                if (!cloudTeamFlights.contains(localTeamFlight)) {
                    Log.d(tag, "Deleting local shared flight '${localTeamFlight.name}'")
                    localDataSource.deleteTeamFlight(localTeamFlight)
                }
            }

            for (localTeamFolder in localTeamFolders) {
                if (!cloudTeamFolders.contains(localTeamFolder)) {
                    Log.d(tag, "Deleting local shared folder '${localTeamFolder.name}'")
                    localDataSource.deleteTeamFolder(localTeamFolder)
                }
            }

            localDataSource.deleteTeamFolders(cloudFolders)

            // flush team folders
            localDataSource.saveTeamFolders(cloudTeamFolders)

            // find flights to load, build a list of flights

            val flightsLoaded = ArrayList<LCParseFlight>()
            val flightsToLoad = cloudFlights.filter {
                // The contains check runs first, so indexOf never returns -1 here. For example,
                // local version 3 and cloud version 4 means the flight is loaded again.
                !localFlights.contains(it) || it.version2 > localVersions[localFlights.indexOf(it)]
            }

            for (flightToLoad in flightsToLoad) {
                val message = if (!localFlights.contains(flightToLoad)) "it was not found in local" else "it has a new version"

                Log.d(tag, "Syncing '${flightToLoad.name}' because $message")
                try {
                    flightToLoad.fetchData()
                    flightToLoad.markAsSynced()
                    flightsLoaded += flightToLoad

                    // An explicit flightId always wins; otherwise the first loaded flight matching
                    // the current one is reloaded.
                    if (finalFlightToLoad == null) {
                        if (currentFlight?.objectId == flightToLoad.objectId) {
                            finalFlightToLoad = currentFlight?.objectId
                        }
                    }
                } catch (e: ParseException) {
                    // on a connection failure, check whether the flight file is gone from the server
                    val file = flightToLoad.getFlightFile()
                    // Only a connection failure on a flight with a file URL is checked. HEAD asks
                    // for status without the file body.
                    if (file != null && file.url.isNotEmpty() && e.code == ParseException.CONNECTION_FAILED) {
                        val request = Request.Builder().url(file.url).head().build()
                        try {
                            // use closes the response. Status codes other than 404 leave the
                            // flight as it is, and it stays outdated, so the next sync tries it
                            // again.
                            httpClient.newCall(request).execute().use { response ->
                                if (response.code == 404) {
                                    Log.d(tag, "Deleting '${flightToLoad.name}' because its file is 404")
                                    deleteFlight(flightToLoad, true, silent = true)
                                }
                            }
                        } catch (ioException: IOException) {
                            Log.d(tag, "Failed to HEAD flight file: ${file.url}")
                            ioException.printStackTrace()
                        }
                    }
                }
            }

            // flush flights
            localDataSource.saveFlights(flightsLoaded)

            val teamFlightsToLoad = cloudTeamFlights.filter {
                !localTeamFlights.contains(it) || it.version2 > localTeamVersions[localTeamFlights.indexOf(it)]
            }
            val teamFlightsLoaded = arrayListOf<LCParseFlight>()

            for (teamFlightToLoad in teamFlightsToLoad) {
                val message = if (!localTeamFlights.contains(teamFlightToLoad)) "it was not found in local" else "it has a new version"

                Log.d(tag, "Syncing SHARED '${teamFlightToLoad.name}' because $message")
                try {
                    teamFlightToLoad.fetchData()
                    teamFlightsLoaded += teamFlightToLoad

                    if (finalFlightToLoad == null) {
                        if (currentFlight?.objectId == teamFlightToLoad.objectId) {
                            finalFlightToLoad = currentFlight?.objectId
                        }
                    }
                } catch (e: ParseException) {
                    // A failed shared flight is skipped rather than aborting the sync; its version
                    // stays newer, so it is retried next time.
                    e.printStackTrace()
                }
            }

            // flush team flights
            localDataSource.saveTeamFlights(teamFlightsLoaded)

            // force flight reload too
            finalFlightToLoad?.let {
                Log.d(tag, "forcing reload of flightId=${it}")
                setCurrentFlight(it)
            }

            return@async FlightsSyncWorkerResult.Success
        } catch (e: ParseException) {
            Log.d(tag, "Failed to fetch cloud flights")
            e.printStackTrace()

            // An invalid session is reported separately so the caller can tell it apart from a
            // plain failure.
            return@async if (e.code == ParseException.INVALID_SESSION_TOKEN) FlightsSyncWorkerResult.InvalidSession else FlightsSyncWorkerResult.Fail
        }
    }
}

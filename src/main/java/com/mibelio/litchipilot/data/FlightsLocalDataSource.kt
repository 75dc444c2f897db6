/*
 * Keeps the signed-in user's flights and folders in the Parse local datastore and publishes them
 * through four state flows: own flights, own folders, and flights and folders shared with the
 * user. Writes and removals go to a named pin. Only the "_default" pin feeds the flows. After a
 * change to it, the matching flow is refreshed by running its query again. The per-user "toSave"
 * and "toDelete" pins hold queues of flights that no flow shows, and they are read back through
 * getFlights with that pin name.
 */
package com.mibelio.litchipilot.data

import android.util.Log
import com.mibelio.litchipilot.data.defs.LCParseFlight
import com.mibelio.litchipilot.data.defs.LCParseFolder
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.coroutines.suspendFind
import com.parse.coroutines.suspendRun
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The scope is used only by the init block, which loads the four flows once at construction.
 */
class FlightsLocalDataSource(
    private val externalScope: CoroutineScope
) {
    
    /**
     * Starts empty and holds the result of the last successful getFlights on "_default"; each
     * refresh replaces the whole list and never edits it.
     */
    val flightsSource: MutableStateFlow<List<LCParseFlight>> = MutableStateFlow(emptyList())
    val foldersSource: MutableStateFlow<List<LCParseFolder>> = MutableStateFlow(emptyList())
    val sharedFlightsSource: MutableStateFlow<List<LCParseFlight>> = MutableStateFlow(emptyList())
    val sharedFoldersSource: MutableStateFlow<List<LCParseFolder>> = MutableStateFlow(emptyList())

    /**
     * Builds the per-user part of a queue pin name so each account gets its own queue. A user
     * whose objectId is "abc" gets "-abc", so the pin is "toDelete-abc". With no signed-in user it
     * returns "", and the pin becomes plain "toDelete", shared by every signed-out call.
     */
    private fun getPinSuffix() : String {
        val currentUser = ParseUser.getCurrentUser()
        if (currentUser == null) {
            Log.d(TAG, "user is null when getting pin suffix")
            return ""
        }

        return String.format("-%s", currentUser.objectId)
    }

    /**
     * Adds the flight to the current user's delete queue; pinName is not "_default", so
     * flightsSource is left as it is.
     */
    suspend fun saveFlightToDelete(flight: LCParseFlight) {
        saveFlight(flight, "toDelete" + getPinSuffix())
    }

    suspend fun unpinFlightToDelete(flight: LCParseFlight) {
        deleteFlight(flight, "toDelete" + getPinSuffix())
    }

    suspend fun getFlightsToDelete() : List<LCParseFlight> {
        return getFlights("toDelete" + getPinSuffix())
    }

    suspend fun saveFlightToSave(flight: LCParseFlight) {
        saveFlight(flight, "toSave" + getPinSuffix())
    }

    suspend fun unpinFlightToSave(flight: LCParseFlight) {
        deleteFlight(flight, "toSave" + getPinSuffix())
    }

    suspend fun getFlightsToSave() : List<LCParseFlight> {
        return getFlights("toSave" + getPinSuffix())
    }

    /**
     * Only sets the flag and pins nothing. getFoldersPendingCloudSave reads the datastore, so the
     * folder must still be pinned, for example through saveFolder.
     */
    fun markFolderPendingSave(f: LCParseFolder) {
        f.setPendingSave(true)
    }

    /**
     * Clears the flag to null rather than false; the equal-to-true query in
     * getFoldersPendingCloudSave leaves out both.
     */
    fun clearFolderPendingSave(f: LCParseFolder) {
        f.setPendingSave(null)
    }

    /**
     * Pins under pinName, then refreshes flightsSource only for "_default". Passing withUpdate =
     * false lets a caller pin several flights and refresh once at the end. A failed pin is logged
     * and rethrown before the refresh, so the flow keeps its old list.
     */
    suspend fun saveFlight(flight: LCParseFlight, pinName: String = "_default", withUpdate: Boolean = true) {
        try {
            flight.pinInBackground(pinName).suspendRun()
        } catch (e: ParseException) {
            Log.d(TAG, "FAILED local saveFlight")
            e.printStackTrace()
            throw e
        }

        if (pinName == "_default" && withUpdate) {
            updateFlightsSource()
        }
    }

    /**
     * Pins the whole list in one call and has no withUpdate switch, so a "_default" save always
     * triggers exactly one refresh.
     */
    @Throws(ParseException::class)
    suspend fun saveFlights(flights: List<LCParseFlight>, pinName: String = "_default") {
        try {
            ParseObject.pinAllInBackground(pinName, flights).suspendRun()
        } catch (e: ParseException) {
            Log.d(TAG, "FAILED local saveFlights")
            e.printStackTrace()
            throw e
        }

        if (pinName == "_default") {
            updateFlightsSource()
        }
    }

    suspend fun saveFolder(folder: LCParseFolder, pinName: String = "_default", withUpdate: Boolean = true) {
        try {
            folder.pinInBackground(pinName).suspendRun()
        } catch (e: ParseException) {
            Log.d(TAG, "FAILED local saveFolder")
            e.printStackTrace()
            throw e
        }

        if (pinName == "_default" && withUpdate) {
            updateFoldersSource()
        }
    }

    @Throws(ParseException::class)
    suspend fun saveFolders(folders: List<LCParseFolder>, pinName: String = "_default") {
        try {
            ParseObject.pinAllInBackground(pinName, folders).suspendRun()
        } catch (e: ParseException) {
            Log.d(TAG, "FAILED local saveFolders")
            e.printStackTrace()
            throw e
        }

        if (pinName == "_default") {
            updateFoldersSource()
        }
    }

    /**
     * Same steps as saveFlights, but a "_default" save refreshes sharedFlightsSource instead of
     * flightsSource.
     */
    @Throws(ParseException::class)
    suspend fun saveSharedFlights(flights: List<LCParseFlight>, pinName: String = "_default") {
        try {
            ParseObject.pinAllInBackground(pinName, flights).suspendRun()
        } catch (e: ParseException) {
            Log.d(TAG, "FAILED local saveSharedFlights")
            e.printStackTrace()
            throw e
        }

        if (pinName == "_default") {
            updateSharedFlightsSource()
        }
    }

    @Throws(ParseException::class)
    suspend fun saveSharedFolders(folders: List<LCParseFolder>, pinName: String = "_default") {
        try {
            ParseObject.pinAllInBackground(pinName, folders).suspendRun()
        } catch (e: ParseException) {
            Log.d(TAG, "FAILED local saveSharedFolders")
            e.printStackTrace()
            throw e
        }

        if (pinName == "_default") {
            updateSharedFoldersSource()
        }
    }
    
    // FETCH AND LOAD INTO flow sources

    suspend fun updateFlightsSource() {
        // Runs the query again and wraps the result, so every call emits. If the query throws, the
        // exception propagates and the flow keeps its old value.
        flightsSource.value = Snapshot(getFlights())
    }

    suspend fun updateFoldersSource() {
        foldersSource.value = Snapshot(getFolders())
    }

    suspend fun updateSharedFlightsSource() {
        sharedFlightsSource.value = Snapshot(getSharedFlights())
    }

    suspend fun updateSharedFoldersSource() {
        sharedFoldersSource.value = Snapshot(getSharedFolders())
    }

    /**
     * Reads only from the given pin, so "_default" and the queue pins are never mixed. The query
     * matches on the current user, and at most 10000 flights are returned.
     */
    suspend fun getFlights(pinName: String = "_default") : List<LCParseFlight> {
        val flightsQuery: ParseQuery<LCParseFlight> = ParseQuery.getQuery(LCParseFlight::class.java)
        flightsQuery.whereEqualTo("user", ParseUser.getCurrentUser())
        flightsQuery.setLimit(10000)
        flightsQuery.fromPin(pinName)

        try {
            return flightsQuery.suspendFind()
        } catch (e: ParseException) {
            Log.d(TAG, "getFlights failed")
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Leaves out folders whose pendingDelete is true, so a folder flagged by deleteFolder
     * disappears from the list even while another pin still holds it.
     */
    suspend fun getFolders(pinName: String = "_default") : List<LCParseFolder> {
        val folderQuery: ParseQuery<LCParseFolder> = ParseQuery.getQuery(LCParseFolder::class.java)
        folderQuery.whereEqualTo("owner", ParseUser.getCurrentUser())
        folderQuery.whereNotEqualTo("pendingDelete", true)
        folderQuery.setLimit(10000)
        folderQuery.fromPin(pinName)

        try {
            return folderQuery.suspendFind()
        } catch (e: ParseException) {
            Log.d(TAG, "getFolders failed")
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Uses fromLocalDatastore instead of fromPin, so it matches flagged folders under any pin, not
     * only "_default".
     */
    suspend fun getFoldersPendingCloudSave() : List<LCParseFolder> {
        val folderQuery: ParseQuery<LCParseFolder> = ParseQuery.getQuery(LCParseFolder::class.java)
        folderQuery.whereEqualTo("owner", ParseUser.getCurrentUser())
        folderQuery.whereEqualTo("pendingSave", true)
        folderQuery.setLimit(10000)
        folderQuery.fromLocalDatastore()

        try {
            return folderQuery.suspendFind()
        } catch (e: ParseException) {
            Log.d(TAG, "getFoldersPendingCloudSave failed")
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Matches on sharedWith rather than user, so these are other users' flights shown to the
     * current user, and they stay apart from getFlights.
     */
    suspend fun getSharedFlights(pinName: String = "_default") : List<LCParseFlight> {
        val flightsQuery: ParseQuery<LCParseFlight> = ParseQuery.getQuery(LCParseFlight::class.java)
        flightsQuery.whereEqualTo("sharedWith", ParseUser.getCurrentUser())
        flightsQuery.setLimit(10000)
        flightsQuery.fromPin(pinName)

        try {
            return flightsQuery.suspendFind()
        } catch (e: ParseException) {
            Log.d(TAG, "getSharedFlights failed")
            e.printStackTrace()
            throw e
        }
    }

    suspend fun getSharedFolders(pinName: String = "_default") : List<LCParseFolder> {
        val folderQuery: ParseQuery<LCParseFolder> = ParseQuery.getQuery(LCParseFolder::class.java)
        folderQuery.whereEqualTo("sharedWith", ParseUser.getCurrentUser())
        folderQuery.setLimit(10000)
        folderQuery.fromPin(pinName)

        try {
            return folderQuery.suspendFind()
        } catch (e: ParseException) {
            Log.d(TAG, "getSharedFolders failed")
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Only unpins the flight from pinName and does not delete it elsewhere. Called with a queue
     * pin, it takes the flight off that queue without touching flightsSource.
     */
    suspend fun deleteFlight(flight: LCParseFlight, pinName: String = "_default") {
        try {
            flight.unpinInBackground(pinName).suspendRun()
        } catch (e: ParseException) {
            Log.d(TAG, "FAILED local deleteFlight")
            e.printStackTrace()
            throw e
        }

        if (pinName == "_default")
            updateFlightsSource()
    }

    /**
     * The pendingDelete flag is set on the instance before the unpin. If the unpin throws, the
     * flag stays set and the exception is rethrown without a refresh.
     */
    suspend fun deleteFolder(folder: LCParseFolder, pinName: String = "_default") {
        try {
            folder.setPendingDelete(true)
            folder.unpinInBackground(pinName).suspendRun()
        } catch (e: ParseException) {
            Log.d(TAG, "FAILED local deleteFolder")
            e.printStackTrace()
            throw e
        }

        if (pinName == "_default")
            updateFoldersSource()
    }

    @Throws(ParseException::class)
    suspend fun deleteSharedFlight(flight: LCParseFlight, pinName: String = "_default") {
        try {
            flight.unpinInBackground(pinName).suspendRun()
        } catch (e: ParseException) {
            Log.d(TAG, "FAILED local deleteSharedFlight")
            e.printStackTrace()
            throw e
        }

        if (pinName == "_default")
            updateSharedFlightsSource()
    }

    /**
     * Unlike deleteFolder, this sets no pendingDelete flag before unpinning.
     */
    @Throws(ParseException::class)
    suspend fun deleteSharedFolder(folder: LCParseFolder, pinName: String = "_default") {
        try {
            folder.unpinInBackground(pinName).suspendRun()
        } catch (e: ParseException) {
            Log.d(TAG, "FAILED local deleteSharedFolder")
            e.printStackTrace()
            throw e
        }

        if (pinName == "_default")
            updateSharedFoldersSource()
    }
    

    /**
     * A snapshot of a pin that equals no other: the objects in it are the same instances from one
     * read to the next, changed in place, so an equal list would hide a move or a rename from the
     * flows (which pass on only values unequal to the last).
     */
    private class Snapshot<T>(items: List<T>) : List<T> by items

    companion object {
        private val TAG = FlightsLocalDataSource::class.simpleName
    }

    /**
     * Loads run one after another in the order folders, flights, shared folders, shared flights.
     * Until they finish, the flows hold empty lists. Because each update rethrows a
     * ParseException, one failure skips the loads after it.
     */
    init {
        Log.d(TAG, "init FlightsLocalDataSource")
        externalScope.launch {
            updateFoldersSource()
            updateFlightsSource()
            updateSharedFoldersSource()
            updateSharedFlightsSource()
        }
    }
}

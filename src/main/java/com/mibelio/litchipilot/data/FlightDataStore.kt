package com.mibelio.litchipilot.data

import com.mibelio.litchipilot.data.defs.LCParseFlight
import com.mibelio.litchipilot.data.defs.LCParseFolder

/**
 * The flights' remote store. Each call suspends until the server has answered, and fails with the
 * server's ParseException.
 */
interface FlightDataStore {

    // Flight
    suspend fun saveFlight(flight: LCParseFlight)

    suspend fun deleteFlight(flight: LCParseFlight)

    suspend fun fetchFlights(): List<LCParseFlight>

    suspend fun fetchSharedFlights(): List<LCParseFlight>

    // Folder
    suspend fun fetchFolders(): List<LCParseFolder>

    suspend fun fetchSharedFolders(): List<LCParseFolder>

    suspend fun saveFolder(folder: LCParseFolder)

}

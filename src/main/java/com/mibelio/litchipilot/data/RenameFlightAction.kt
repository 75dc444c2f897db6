/*
 * Renames a flight in place, then persists it through FlightsRepository.saveFlight, passing false
 * as the second argument.
 */
package com.mibelio.litchipilot.data

import com.mibelio.litchipilot.data.defs.LCParseFlight

class RenameFlightAction(
    private val flight: LCParseFlight,
    private val newName: String,
    private val repository: FlightsRepository,
) {
    suspend fun run() {
        flight.renameFlight(newName)

        repository.saveFlight(flight, false)
    }
}

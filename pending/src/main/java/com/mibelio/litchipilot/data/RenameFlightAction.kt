package com.mibelio.litchipilot.data

import com.mibelio.litchipilot.data.defs.LCParseFlight

class RenameFlightAction(
    private val flight: LCParseFlight,
    private val newName: String,
    private val repository: FlightsRepository,
) {
    suspend fun run() {
        flight.rename(newName)

        repository.deleteFlight(flight, false)
    }
}

/*
 * Enqueues the flight sync under one shared unique name.
 */
package com.mibelio.litchipilot.data.sync

import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager

object MissionSyncScheduler {
    fun enqueueSync(workManager: WorkManager, flightId: String?) {
        workManager
            .enqueueUniqueWork(
                "LitchiMissionSync",
                ExistingWorkPolicy.KEEP,
                FlightsSyncWorker.buildRequest(flightId = flightId)
            )
    }
}

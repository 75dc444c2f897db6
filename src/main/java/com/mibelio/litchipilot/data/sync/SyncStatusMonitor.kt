/*
 * Turns the WorkInfo list for the unique sync work into two flows: one for whether any job is
 * running and one for whether every job has finished.
 */
package com.mibelio.litchipilot.data.sync

import android.content.Context
import androidx.lifecycle.asFlow
import androidx.lifecycle.map
import androidx.work.WorkInfo
import androidx.work.WorkManager
import kotlinx.coroutines.flow.distinctUntilChanged

class SyncStatusMonitor(context: Context) {
    val hasWorkFlow = WorkManager.getInstance(context).getWorkInfosForUniqueWorkLiveData("LitchiMissionSync")
        .map { hasWork(it) }
        .asFlow()
        .distinctUntilChanged()

    /**
     * Without distinctUntilChanged, this flow emits a value on every WorkInfo update. An empty
     * list gives true, so having no work at all counts as finished.
     */
    val allFinishedFlow = WorkManager.getInstance(context).getWorkInfosForUniqueWorkLiveData("LitchiMissionSync")
        .map { allFinished(it) }
        .asFlow()

    private fun hasWork(status: List<WorkInfo>): Boolean = WorkStateUtils.isAnyWorkRunning(status.toMutableList())
    private fun allFinished(status: List<WorkInfo>): Boolean = status.all { it.state.isFinished }
}

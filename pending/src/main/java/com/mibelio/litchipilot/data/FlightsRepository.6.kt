package com.mibelio.litchipilot.data

import androidx.work.WorkManager
import com.mibelio.litchipilot.data.defs.LCParseFlight
import com.mibelio.litchipilot.data.defs.LCParseFolder
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.k_2
import kotlinx.coroutines.flow.p_2
import kotlinx.coroutines.flow.v_2
import kotlinx.coroutines.k0_2

class FlightsRepository(private val workManager: WorkManager) {
    private val localDataSource: FlightsLocalDataSource = FlightsLocalDataSource()
    private val remoteDataSource: BackendSync = BackendSync.shared
    private val cache: FlightPreferences = FlightPreferences.shared()
    private val scope: k0_2 = BackendUtils.scope
    private val currentFlightFlow: k_2<LCParseFlight> = MutableSharedFlow()
    val eventFlow: p_2<FlightsEvent> = MutableSharedFlow()
    val flightsFlow: v_2<List<LCParseFlight>> = MutableStateFlow<List<LCParseFlight>>(listOf())
    val foldersFlow: v_2<List<LCParseFolder>> = MutableStateFlow<List<LCParseFolder>>(listOf())
    val otherFlightsState: v_2<List<LCParseFlight>> = MutableStateFlow<List<LCParseFlight>>(listOf())
    private val otherFoldersState: v_2<List<LCParseFolder>> = MutableStateFlow<List<LCParseFolder>>(listOf())
    var currentFlight: LCParseFlight? = null
        private set

    // Each pair holds a local ID and whether it refers to a folder.
    suspend fun deleteObjects(deleteList: List<Pair<String, Boolean>>) {
        for (o in deleteList) {
            if (o.second) {
                // IDs with no match are skipped without error, so duplicate or stale entries are
                // harmless.
                findFolderByLocalId(o.first)?.let {
                    deleteFolder(it, force = true, keepLocalFlightReferences = true)
                }
            } else {
                findFlightByLocalId(o.first)?.let {
                    deleteFlight(it, force = true, keepLocalReference = true)
                }
            }

        }
        // Refresh runs once, after the whole batch, not after each deletion.
        refresh()
    }

    // Matches on flight name, parent folder name and cached file content.
    suspend fun findFlight(name: String, folderName: String?, data: ByteArray): LCParseFlight? {
        // Only the main flight list is searched, and the first match is returned.
        flightsFlow.value.forEach {
            // A null folderName matches only flights whose parent or parent name is null. The
            // cache file is read only after name and folder match, because && stops early.
            if (it.name == name && it.parent?.name == folderName &&
                it.readCacheFile().contentEquals(data)
            ) {
                return it
            }
        }
        return null
    }

    fun findSelectedFolder(): LCParseFolder? {
        return foldersFlow.value.firstOrNull {
            it.localId() == cache.currentFolder.value
        }
    }

    fun findFlightByLocalId(
        localID: String,
        others: Boolean = false,
    ): LCParseFlight? {
        // The "others" list is searched only when the main list has no match, so the main list
        // wins on duplicate IDs.
        return flightsFlow.value.find {
            it.localId() == localID
        } ?: if (others)
            otherFlightsState.value.find {
                it.localId() == localID
            } else null
    }

    fun findFolderByLocalId(
        localID: String,
        others: Boolean = false,
    ): LCParseFolder? {
        return foldersFlow.value.find {
            it.localId() == localID
        } ?: if (others)
            otherFoldersState.value.find {
                it.localId() == localID
            } else null
    }

    companion object {
        private val TAG = FlightsRepository::class.simpleName
    }
}

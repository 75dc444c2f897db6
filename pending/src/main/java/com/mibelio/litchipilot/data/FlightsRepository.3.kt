package com.mibelio.litchipilot.data

import com.mibelio.litchipilot.data.defs.LCFlightType
import com.mibelio.litchipilot.data.defs.LCParseFlight
import com.mibelio.litchipilot.data.defs.LCParseFolder
import kotlinx.coroutines.launch

class FlightsRepository {
        private var currentFlight: LCParseFlight? = null

        fun setCurrentFlight(localID: String) {
            scope.launch {
                // Nothing changes if no flight matches localID. Otherwise the field is set before
                // the emit, so collectors already see it as current.
                findFlightByLocalId(localID, true)?.also {
                    updateCurrentFlight(it)
                    currentFlightFlow.emit(it)
                }
            }
        }

        fun updateCurrentFlight(flight: LCParseFlight?) {
            currentFlight = flight
        }

        /**
         * The flight is read when this is called, so a later updateCurrentFlight does not change
         * which flight gets saved. With no current flight nothing is saved.
         */
        fun saveCurrentFlight(bytes: ByteArray?) {
            currentFlight?.also {
                scope.launch {
                    saveFlight(it, true, bytes)
                }
            }
        }

        fun renameFlight(f: LCParseFlight, newName: String) {
            scope.launch {
                performRenameFlight(f, newName)
            }
        }

        fun renameFolder(f: LCParseFolder, newName: String) {
            scope.launch {
                performRenameFolder(f, newName)
            }
        }

        /**
         * localUpdateTime is stamped only after the optional cache backup and before both local
         * writes. silent skips notifyChanged.
         */
        suspend fun saveFlight(flight: LCParseFlight, shouldDoBackup: Boolean, bytes: ByteArray? = null, silent: Boolean = false) {
            if (shouldDoBackup) {
                flight.saveToCacheFile(bytes, true)
            }
            flight.localUpdateTime = System.currentTimeMillis()
            localDataSource.saveFlight(flight)
            localDataSource.saveFlightToSave(flight)
            if (!silent) {
                notifyChanged()
            }
        }

        suspend fun saveFolder(folder: LCParseFolder, silent: Boolean = false) {
            folder.localUpdateTime = System.currentTimeMillis()
            localDataSource.markFolderPendingSave(folder)
            localDataSource.saveFolder(folder)
            if (!silent) {
                notifyChanged()
            }
        }

        suspend fun saveNewFlight(name: String, bytes: ByteArray?, parent: LCParseFolder, silent: Boolean = false): LCParseFlight {
            val newFlight = LCParseFlight.create(name, parent, LCFlightType.WAYPOINT, null, bytes)
            // No cache-file backup here: the bytes go into create instead.
            saveFlight(newFlight, false, silent = silent)
            return newFlight
        }

        suspend fun saveNewFolder(name: String, parent: LCParseFolder, silent: Boolean = false): LCParseFolder {
            val newFolder = LCParseFolder.create(name, parent)
            saveFolder(newFolder, silent)
            return newFolder
        }
}

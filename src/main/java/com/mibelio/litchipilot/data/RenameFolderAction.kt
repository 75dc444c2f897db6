/*
 * Renames the folder object first, then saves it through the repository, so the save carries the
 * new name.
 */
package com.mibelio.litchipilot.data

import com.mibelio.litchipilot.data.defs.LCParseFolder

class RenameFolderAction(
    private val folder: LCParseFolder,
    private val newName: String,
    private val repository: FlightsRepository,
) {
    suspend fun run() {
        folder.rename(newName)

        repository.saveFolder(folder)
    }
}

package com.mibelio.litchipilot.ui.viewmodel


/**
 * Defaults give the initial screen: no dialogs or errors shown, first tab, sort mode 0, and a
 * folderPath holding only a null/null root pair.
 */
data class FlightChooserUIState(
        val listItems: List<ListItem> = listOf<ListItem>(),
        val sortMode: Int = 0,
        val showImportError: Boolean = false, // show the error message, if we could not import a flight
        val showImportOverwritePrompt: Boolean = false, // prompt the user, if he wants to overwrite
        val showNoInternetError: Boolean = false,
        val folderPath: List<Pair<String?, String?>> =
                listOf(
                        Pair(
                                null,
                                null
                        )
                ), // folder structure that we are currently displaying (#1 is always root folder)
        val tabIndex: Int = 0,
        val syncLocalFlights: Boolean = false
)

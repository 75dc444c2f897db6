/*
 * Keeps four flight-chooser settings in a private SharedPreferences file and mirrors each one in a
 * MutableStateFlow so callers can observe it. Each flow starts from the stored value, or from a
 * default when the key is absent. The save methods only write through the editor. The change
 * listener then rereads the changed key and pushes the new value into the matching flow, so saved
 * values reach observers through the listener and not through the save call.
 */
package com.mibelio.litchipilot.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow

class FlightPreferences(appContext: Context) : SharedPreferences.OnSharedPreferenceChangeListener {
    companion object {
        private val tag = FlightPreferences::class.simpleName
    }

    private val prefs: SharedPreferences
    private val currentFolderFlow: MutableStateFlow<String?>
    private val currentTabFlow: MutableStateFlow<Int>
    private val sortModeFlow: MutableStateFlow<Int>
    private val syncLocalFlow: MutableStateFlow<Boolean>

    init {
        prefs = appContext.getSharedPreferences(
            "flightchooser_preferences",
            Context.MODE_PRIVATE
        )

        // The flows are filled before the listener is registered, so onSharedPreferenceChanged
        // never runs before every flow exists.
        sortModeFlow = MutableStateFlow(readSortMode())
        currentFolderFlow = MutableStateFlow(readCurrentFolder())
        currentTabFlow = MutableStateFlow(readCurrentTab())
        syncLocalFlow = MutableStateFlow(readSyncLocal())

        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    private fun readCurrentFolder(): String? {
        return prefs.getString("pref_internal_flights_current_folder", null)
    }

    private fun readCurrentTab(): Int {
        return prefs.getInt("pref_internal_flights_current_tab", 0)
    }

    private fun readSortMode(): Int {
        // When no sort mode has been stored, this returns 1 rather than 0.
        return prefs.getInt("pref_internal_flights_sort_mode", 1)
    }

    private fun readSyncLocal(): Boolean {
        return prefs.getBoolean("pref_sync_local_flights", false)
    }

    /**
     * This returns the flow itself. Setting its value only changes the in-memory state and does
     * not write to prefs, so persist the value through saveCurrentFolder.
     */
    fun getCurrentFolderFlow(): MutableStateFlow<String?> {
        return currentFolderFlow
    }

    fun getCurrentTabFlow(): MutableStateFlow<Int> {
        return currentTabFlow
    }

    fun getSortModeFlow(): MutableStateFlow<Int> {
        return sortModeFlow
    }

    fun getSyncLocalFlow(): MutableStateFlow<Boolean> {
        return syncLocalFlow
    }

    fun saveCurrentFolder(folderId: String?) {
        val editor = prefs.edit()
        editor.putString("pref_internal_flights_current_folder", folderId)
        // apply() writes to disk asynchronously. The matching flow is updated through
        // onSharedPreferenceChanged.
        editor.apply()
    }

    fun saveCurrentTab(tabIndex: Int) {
        val editor = prefs.edit()
        editor.putInt("pref_internal_flights_current_tab", tabIndex)
        editor.apply()
    }

    fun saveSortMode(sortMode: Int) {
        val editor = prefs.edit()
        editor.putInt("pref_internal_flights_sort_mode", sortMode)
        editor.apply()
    }

    fun saveSyncLocal(enabled: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean("pref_sync_local_flights", enabled)
        editor.apply()
    }

    /**
     * This is true only once the key has been stored. It lets callers tell an explicit false apart
     * from the default false that readSyncLocal returns.
     */
    fun hasSyncLocalPreference(): Boolean {
        return prefs.contains("pref_sync_local_flights")
    }

    /**
     * Unknown keys and a null key match no branch, so every flow keeps its value. Each branch
     * rereads from prefs instead of using the sharedPreferences argument.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "pref_internal_flights_current_folder" -> {
                currentFolderFlow.value = readCurrentFolder()
            }

            "pref_internal_flights_current_tab" -> {
                currentTabFlow.value = readCurrentTab()
            }

            "pref_internal_flights_sort_mode" -> {
                sortModeFlow.value = readSortMode()
            }

            "pref_sync_local_flights" -> {
                syncLocalFlow.value = readSyncLocal()
            }
        }
    }
}

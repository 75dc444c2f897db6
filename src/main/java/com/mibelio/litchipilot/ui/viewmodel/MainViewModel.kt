/*
 * Backs the main screen by exposing a dialog state flow and passing flight actions to
 * FlightsRepository. On creation it keeps the repository's flights flow subscribed and runs a
 * silent update check. After sign-in, initUserData links the user to the Parse installation after
 * a random delay and checks the license. It also moves offline flight files to the server once,
 * after background sync reports finished, and then syncs flights. The update path works in three
 * steps: latestAppBuildCheck fills the dialog state, downloadAppBuild queues the file with
 * DownloadManager, and DownloadCompleteReceiver starts the installer and then unregisters itself.
 */
package com.mibelio.litchipilot.ui.viewmodel

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnetra.visionplus.LicenseChecker
import com.alnetra.visionplus.LicenseCheckerError
import com.alnetra.visionplus.VisionPlusActivity
import com.alnetra.visionplus.manager.FileManager
import com.mibelio.litchifordji.R
import com.mibelio.litchipilot.data.AppBuildRepository
import com.mibelio.litchipilot.data.FlightsRepository
import com.mibelio.litchipilot.data.defs.LCFlightType
import com.mibelio.litchipilot.data.defs.LCParseAppBuild
import com.mibelio.litchipilot.data.defs.LCParseFolder
import com.mibelio.litchipilot.data.sync.SyncStatusMonitor
import com.mibelio.litchipilot.util.Utils
import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import kotlin.random.Random

/**
 * Work launched in externalScope is not cancelled when this ViewModel is cleared, unlike work
 * launched in viewModelScope.
 */
class MainViewModel(
    private val flightsRepository: FlightsRepository,
    private val appBuildRepository: AppBuildRepository,
    private val connectivityManager: ConnectivityManager,
    private val httpClient: OkHttpClient,
    private val workManagerSyncStatusMonitor: SyncStatusMonitor,
    appContext: Context,
    private val externalScope: CoroutineScope
) : ViewModel() {

    /**
     * All writes go through update with copy, so each writer changes only its own fields and keeps
     * the others.
     */
    private val _uiState = MutableStateFlow(UIDialogState())
    val uiStateFlow: StateFlow<UIDialogState> = _uiState.asStateFlow()

    /**
     * The preferences file is named after the package, and it holds the one-time
     * "offline_flight_migration_done" flag used by initUserData.
     */
    val sharedPrefs: SharedPreferences = appContext.getSharedPreferences(appContext.packageName, Context.MODE_PRIVATE)

    init {
        // The empty collector keeps the repository flow active for as long as viewModelScope
        // lives.
        viewModelScope.launch {
            launch {
                flightsRepository.flightsFlow.collect {
                    // Values are not used; the flow is only kept subscribed.
                }
            }
        }

        // With manualCheck false, a failed check or an up-to-date app shows nothing; only a newer
        // build changes the UI.
        latestAppBuildCheck(false)
    }

    fun existsFlight(name: String): Boolean {
        return flightsRepository.hasItemInCurrentFolder(name)
    }

    fun getCurrentFlightPath() = flightsRepository.currentFlight?.cacheFile?.absolutePath

    fun getCurrentFlightName() = flightsRepository.currentFlight?.name

    fun getCurrentFlight() = flightsRepository.currentFlight

    fun getFlightsFlow() = flightsRepository.eventFlow

    fun initUserData(user: ParseUser, fromLogin: Boolean, activity: VisionPlusActivity) {

        // nextLong(1, 60) excludes its upper bound, so the delay is 1 to 59 whole seconds, for
        // example 7 → 7000 ms.
        val delayMs = Random.nextLong(1, 60) * 1000
        Log.d(TAG, "initUserData: delay for saving user to installation: $delayMs ms")

        // Schedule for user save to installation and save it.
        viewModelScope.launch {

            delay(delayMs)
            Log.d(TAG, "initUserData: saving user to installation...")

            val installation = ParseInstallation.getCurrentInstallation()
            installation.put("user", user)
            // saveEventually queues the save until it can reach the server; the callback only logs
            // the outcome.
            installation.saveEventually { e: ParseException? ->
                Log.d(TAG, "initUserData: saveEventually exception: $e")
            }
        }

        // Launch license check and flights re-sync
        externalScope.launch {
            if (!fromLogin) {
                // The license check is skipped when the user has just logged in.
                LicenseChecker.checkLicense(activity, 4) { error ->
                    when (error) {
                        LicenseCheckerError.DeviceLimitReached,
                        LicenseCheckerError.NoLicense -> {
                            // The guard keeps the error from being shown on an activity that has
                            // already been destroyed.
                            if (!activity.isDestroyed) activity.showLicenseError()
                        }

                        else -> {
                        }
                    }
                }
            }

            // This outer check avoids subscribing to the sync monitor at all once the migration
            // has been recorded as done.
            if (!sharedPrefs.getBoolean("offline_flight_migration_done", false)) {

                // The collector runs in a child coroutine so that syncFlights at the end of this
                // block starts without waiting for it.
                launch {
                    workManagerSyncStatusMonitor.allFinishedFlow.collect { isFinished ->

                        Log.d(TAG, "workManagerSyncStatusMonitor: isFinished=$isFinished")

                        // The flag is checked again on every emission, because a later true
                        // emission must not repeat a migration that has already succeeded.
                        if (isFinished && !sharedPrefs.getBoolean(
                                "offline_flight_migration_done",
                                false
                            )
                        ) {
                            var flightsMigrated = false
                            var migrationFailed = false
                            try {
                                // Offline flights are stored as files in a directory keyed by the
                                // user's objectId.
                                val offlineFlightsDir = FileManager.getExternalDir("missions/__users/${user.objectId}")

                                if (offlineFlightsDir != null && offlineFlightsDir.exists()) {
                                    val offlineFlightFiles = offlineFlightsDir.listFiles()
                                    if (offlineFlightFiles != null) {
                                        var unsyncedFolder: LCParseFolder? = null
                                        // Subdirectories are skipped; only plain files are treated
                                        // as flights.
                                        offlineFlightFiles.filter { !it.isDirectory }.forEach { file ->

                                            val offlineFlightName: String = file.name
                                            val byteArray: ByteArray = file.readBytes()

                                            // A file with an empty name or empty contents is not
                                            // saved, but it is still deleted at the end of its
                                            // iteration.
                                            if (offlineFlightName.isNotEmpty() && byteArray.isNotEmpty()) {
                                                var folder: String? = null
                                                var flightName = offlineFlightName
                                                // Only the first separator splits the name: "A > B >
                                                // C" gives folder "A" and flight "B > C", while "C"
                                                // alone gives a null folder.
                                                if (offlineFlightName.contains(" > ")) {
                                                    folder = offlineFlightName.substringBefore(" > ")
                                                    flightName = offlineFlightName.substringAfter(" > ")
                                                }

                                                // Flights unknown to the server go into a dedicated folder.
                                                if (flightsRepository.findFlight(flightName, folder, byteArray) == null) {
                                                    // The folder for unsynced flights is created lazily,
                                                    // at most once per migration pass, and only if some
                                                    // flight needs it.
                                                    if (unsyncedFolder == null) {
                                                        unsyncedFolder = flightsRepository.saveNewFolder(
                                                            "Flights not synced with server",
                                                            null,
                                                            true
                                                        )
                                                    }
                                                    // The flight is saved under the full file name,
                                                    // including any folder prefix, and its bytes are
                                                    // read from the file a second time.
                                                    flightsRepository.saveNewFlight(
                                                        offlineFlightName,
                                                        file.readBytes(),
                                                        unsyncedFolder,
                                                        true
                                                    )
                                                    flightsMigrated = true
                                                }
                                            }

                                            // The file is deleted whether or not it was saved, so
                                            // a flight that already exists on the server is simply
                                            // discarded.
                                            file.delete()
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // The first exception stops the loop and leaves the remaining
                                // files on disk. The flag stays unset, so a later finished
                                // emission, or the next call, tries the migration again.
                                e.printStackTrace()
                                migrationFailed = true
                            }

                            // A second sync runs only if at least one new flight was saved.
                            if (flightsMigrated) flightsRepository.syncFlights()
                            // commit writes the flag synchronously. The flag is also set when the
                            // directory is missing or empty, so the migration then counts as done.
                            if (!migrationFailed) sharedPrefs.edit().putBoolean("offline_flight_migration_done", true).commit()
                        }
                    }
                }
            }

            // This sync always runs, and it runs alongside the migration collector.
            flightsRepository.syncFlights()
        }
    }

    fun latestAppBuildCheck(
        manualCheck: Boolean
    ) {
        viewModelScope.launch {
            // The repository is not queried when the server is unreachable; only a manual check
            // reports that failure.
            val isServerAvailable = Utils.isParseServerReachable()

            if (!isServerAvailable) {
                Log.d(TAG, "[APPBUILD CHECK] parse server NOT reachable")
                if (manualCheck) {
                    _uiState.update {
                        it.copy(temporaryMsg = R.string.info_check_for_update_failed)
                    }
                }
            } else {

                // Only the first build in the list is looked at.
                appBuildRepository.updateAppBuildsSource { builds: List<LCParseAppBuild> ->
                    Log.d(TAG, "[APPBUILD CHECK] collected builds: ${builds.size}")

                    // An empty list is handled as a failure, which the code cannot tell apart from
                    // an initial empty state.
                    if (builds.isEmpty()) {
                        // No data was retrieved.
                        Log.d(TAG, "[APPBUILD CHECK] init or FAIL")
                        if (manualCheck) _uiState.update { it.copy(temporaryMsg = R.string.info_check_for_update_failed) }
                    } else if (builds.first().getVersionCode2() > 30005025) {
                        // There IS a new build available.
                        Log.d(TAG, "[APPBUILD CHECK] new build available!!!")
                        val channelAppendix: String
                        if (builds.first().getChannel2() == "production") {
                            channelAppendix = ""
                        } else {
                            // A production build shows only its version name; any other channel
                            // adds its build code, for example "1.2_rc" with code N becomes "1.2
                            // (Build N)".
                            channelAppendix = " (Build ${builds.first().getVersionCode2()})"
                        }
                        _uiState.update {
                            it.copy(
                                showNewVersionDialog = true,
                                newVersionInfo = NewVersion(
                                    name = builds.first().getVersionName2().orEmpty().substringBefore("_") + channelAppendix,
                                    changes = builds.first().getChanges2().orEmpty()
                                )
                            )
                        }
                    } else {
                        // We already have the latest build.
                        Log.d(TAG, "[APPBUILD CHECK] we already have the latest build")
                        if (manualCheck) _uiState.update { it.copy(temporaryMsg = R.string.info_already_on_latest_version) }
                    }
                }
            }
        }
    }

    fun downloadAppBuild(
        context: Activity,
        url: String?
    ) {
        val mimeTypeString = "application/vnd.android.package-archive"
        // When no url is given, the file URL of the first cached build is used; if neither exists,
        // the method does nothing.
        val urlStr = url ?: appBuildRepository.appBuilds.value.firstOrNull()?.getFileUrl2()
        if (urlStr == null) return

        val uri: Uri = Uri.parse(urlStr)
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val r: DownloadManager.Request = DownloadManager.Request(uri)
        r.setMimeType(mimeTypeString)
        r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        // The returned id is what the receiver uses to recognise its own download finishing.
        val downloadId = downloadManager.enqueue(r)
        Log.d(TAG, "download ref = $downloadId")

        // Each call registers a new receiver on the activity. It is registered as exported so that
        // the completion broadcast sent by the system download service can reach it.
        ContextCompat.registerReceiver(
            context,
            DownloadCompleteReceiver(
                downloadManager,
                downloadId,
                mimeTypeString,
                context
            ),
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            ContextCompat.RECEIVER_EXPORTED
        )
    }

    override fun onCleared() {
        Log.d(TAG, "mainVM cleared")

        // Unloading here keeps the repository from holding a current flight after this ViewModel
        // is gone.
        flightsRepository.unloadCurrentFlight()

        super.onCleared()
    }

    /**
     * newVersionInfo is left as it is; only the dialog flag and the temporary message are reset.
     */
    fun clearMessage() {
        _uiState.update {
            it.copy(
                showNewVersionDialog = false,
                temporaryMsg = null
            )
        }
    }

    fun selectFlight(localFlightId: String) {
        flightsRepository.setCurrentFlight(localFlightId)
    }

    fun closeFlight() {
        flightsRepository.unloadCurrentFlight()
    }

    fun renameFlight(name: String) {
        flightsRepository.currentFlight?.let { flightsRepository.renameFlight(it, name) }
    }

    fun saveWaypointData(bytes: ByteArray) {
        val f = flightsRepository.currentFlight
        // The flight is marked as a waypoint flight before its bytes are saved.
        f?.type = LCFlightType.WAYPOINT
        flightsRepository.saveCurrentFlight(bytes)
    }

    fun saveNewFlight(name: String, data: ByteArray) {
        viewModelScope.launch {
            // The flight is saved first, and only then selected by its local id, because the id is
            // known only after the save.
            val flight = flightsRepository.saveNewFlight(name, data)
            flightsRepository.setCurrentFlight(flight.getLocalID())
        }
    }

    class DownloadCompleteReceiver(
        private val manager: DownloadManager, private val downloadId: Long,
        private val mimeTypeString: String, private val activity: Activity
    ) : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
            // A broadcast for a different download returns here and leaves the receiver
            // registered.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) return
            val downloadedFileURI: Uri? = manager.getUriForDownloadedFile(downloadId)
            Log.d(TAG, "downloadedFileURI = $downloadedFileURI")
            // If the repository has no URI for the download, no installer is started, but the
            // receiver still unregisters.
            if (downloadedFileURI != null) {
                val installPackageIntent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                // The read grant lets the installer open the content URI, and NEW_TASK starts the
                // installer in its own task.
                installPackageIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
                installPackageIntent.setDataAndType(downloadedFileURI, mimeTypeString)
                activity.startActivity(installPackageIntent)
            }

            // The receiver unregisters from the same activity it was registered on, so it handles
            // at most one matching completion.
            activity.unregisterReceiver(this)
        }
    }

    companion object {
        private val TAG = MainViewModel::class.simpleName
    }
}

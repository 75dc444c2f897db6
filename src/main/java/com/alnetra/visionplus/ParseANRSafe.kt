/*
 * Reads the current Parse installation or user on the IO dispatcher under a timeout, then hands
 * the result back on the Main thread together with a flag that says whether the wait ran out. The
 * Java-facing entry points take a LifecycleOwner and adapt their fun-interface callback to the
 * lambda-based async variant. Both lookups follow the same sequence: record the start time, wait a
 * bounded time, log if the call was slow, then invoke the callback.
 */
package com.alnetra.visionplus

import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.parse.ParseInstallation
import com.parse.ParseUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Helpers that read the current Parse installation or user off the Main thread
 * and call back on Main.
 */
abstract class ParseANRSafe {

    fun interface InstallationCallback {
        /**
         * timedOut true always comes with a null installation; a null with timedOut false means
         * the lookup finished but returned null or threw.
         */
        fun onResult(installation: ParseInstallation?, timedOut: Boolean)
    }

    fun interface UserCallback {
        fun onResult(user: ParseUser?, timedOut: Boolean)
    }

    companion object {

        @JvmStatic
        fun getCurrentInstallation(
            lifecycleOwner: LifecycleOwner,
            timeoutMs: Long,
            callback: InstallationCallback
        ) {
            // Runs in the owner's lifecycleScope, so the callback is skipped if that scope is
            // cancelled first.
            getCurrentInstallationAsync(lifecycleOwner.lifecycleScope, timeoutMs) { installation, timedOut ->
                callback.onResult(installation, timedOut)
            }
        }

        fun getCurrentInstallationAsync(
            scope: CoroutineScope,
            timeoutMs: Long,
            onResult: (ParseInstallation?, Boolean) -> Unit
        ) {
            // Main.immediate starts without a redispatch when already on Main, and it guarantees
            // that onResult runs on Main.
            scope.launch(Dispatchers.Main.immediate) {
                // Wraps the result so a null value can be told apart from a timeout.
                data class Box<T>(val value: T)

                val start = SystemClock.uptimeMillis()

                // withTimeoutOrNull yields null only on timeout; Box(null) keeps a null lookup
                // result distinct from that case.
                val installation = withTimeoutOrNull(timeoutMs) {
                    // Moves the Parse call off-main.
                    val inst = withContext(Dispatchers.IO) {
                        try {
                            ParseInstallation.getCurrentInstallation()
                        } catch (t: Throwable) {
                            Log.e("ParseANRSafe", "getCurrentInstallation() failed", t)
                            null
                        }
                    }
                    Box(inst)
                }

                val timedOut = (installation == null)
                val inst = installation?.value
                val elapsed = SystemClock.uptimeMillis() - start
                // For example, with timeoutMs 2000 and a call that takes 800 ms, this logs a
                // warning with timedOut=false.
                if (elapsed > 500) {
                    Log.w("ParseANRSafe", "Slow getCurrentInstallation(): ${elapsed}ms (timedOut=$timedOut)")
                }
                onResult(inst, timedOut)
            }
        }

        @JvmStatic
        fun getCurrentUser(
            lifecycleOwner: LifecycleOwner,
            timeoutMs: Long,
            callback: UserCallback
        ) {
            getCurrentUserAsync(lifecycleOwner.lifecycleScope, timeoutMs) { user, timedOut ->
                callback.onResult(user, timedOut)
            }
        }

        fun getCurrentUserAsync(
            scope: CoroutineScope,
            timeoutMs: Long,
            onResult: (ParseUser?, Boolean) -> Unit
        ) {
            // Same sequence as getCurrentInstallationAsync: Main-thread start, IO lookup under a
            // timeout, and a Box to separate null from a timeout.
            scope.launch(Dispatchers.Main.immediate) {
                // Wraps the result so a null value can be told apart from a timeout.
                data class Box<T>(val value: T)

                val start = SystemClock.uptimeMillis()

                val boxed = withTimeoutOrNull(timeoutMs) {
                    // Moves the Parse call off-main.
                    val u = withContext(Dispatchers.IO) {
                        try {
                            ParseUser.getCurrentUser()
                        } catch (t: Throwable) {
                            Log.e("ParseANRSafe", "getCurrentUser() failed", t)
                            null
                        }
                    }
                    Box(u)
                }

                // A null boxed value means the timeout fired, not that no user exists.
                val timedOut = (boxed == null)
                val user = boxed?.value
                val elapsed = SystemClock.uptimeMillis() - start
                if (elapsed > 500) {
                    Log.w("ParseANRSafe", "Slow getCurrentUser(): ${elapsed}ms (timedOut=$timedOut)")
                }
                onResult(user, timedOut)
            }
        }
    }
}

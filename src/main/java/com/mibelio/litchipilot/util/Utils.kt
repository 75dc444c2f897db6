/*
 * UI and connectivity helpers for activities. Snackbars are anchored and sized by makeSnackbar,
 * and showProgressSnackbar adds a spinner to what it returns. Dialogs pass from showResourceDialog
 * to showDialog to showImmersiveDialog, which reapplies hideSystemBars to the dialog window.
 * isOnline pairs the system's view of the active network with a blocking TCP probe run on a
 * ConnectivityProbe thread. isParseServerReachable makes a similar connect to the Parse host.
 */
package com.mibelio.litchipilot.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.mibelio.litchifordji.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Utils {
    private val TAG = Utils::class.simpleName

    @SuppressLint("MissingInflatedId")
    fun showProgressSnackbar(
        ctx: Activity,
        text: CharSequence?,
        duration: Int,
        indeterminate: Boolean,
        cancelClickListener: View.OnClickListener?
    ): Snackbar? {
        // makeSnackbar returns null only for a null activity, so with a non-null ctx this branch
        // always runs.
        val snack = makeSnackbar(ctx, text, duration)
        if (snack != null) {
            val cpi = CircularProgressIndicator(ctx)
            cpi.trackColor = ContextCompat.getColor(ctx, R.color.black_forty)
            cpi.indicatorSize = MathUtils.dpToPx(ctx.resources, 30f)
            cpi.isIndeterminate = indeterminate
            // The id lets the indicator be found again through the returned snackbar's view.
            cpi.id = R.id.snackbar_progress
            if (cancelClickListener != null) {
                snack.setAction(ctx.getString(R.string.btn_dlg_cancel), cancelClickListener)
            }
            // The spinner goes into the container that holds the message text, and index 0 below
            // places it before the text.
            val snackParentLayout =
                snack.view.findViewById<View>(com.google.android.material.R.id.snackbar_text).parent as ViewGroup
            val params = RelativeLayout.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            val rl = RelativeLayout(ctx)
            rl.gravity = Gravity.CENTER_VERTICAL
            rl.addView(cpi)
            snackParentLayout.addView(rl, 0, params)
        }
        return snack
    }

    fun makeSnackbar(activity: Activity?, text: CharSequence?, duration: Int): Snackbar? {
        if (activity != null) {
            // Falls back to the content root when the activity has no lc_coordinator_layout. text
            // must not be null, or the !! throws.
            val anchor: View? = activity.findViewById(R.id.lc_coordinator_layout)
            val snack: Snackbar = Snackbar.make(
                anchor ?: activity.findViewById(android.R.id.content),
                text!!,
                duration
            )
            (snack.view.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView).maxLines = 2
            // The snackbar sits bottom-centre at its own width instead of spanning the screen. The
            // parent decides the params type: a CoordinatorLayout supplies its own, anything else
            // is cast to FrameLayout params, and any other type fails that cast.
            val layoutParams = snack.view.layoutParams
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT
            if (layoutParams is CoordinatorLayout.LayoutParams) {
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            } else (layoutParams as FrameLayout.LayoutParams).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            }
            snack.view.layoutParams = layoutParams
            return snack
        }
        return null
    }

    fun elapsedSeconds(): Double {
        // Monotonic time since boot, including deep sleep, so differences between calls are
        // unaffected by clock changes. For example, 2,500,000,000 ns gives 2.5.
        return SystemClock.elapsedRealtimeNanos() / 1000000000.0
    }

    fun hideKeyboard(activity: Activity) {
        // With no focused view there is no window token to pass, so nothing is hidden.
        val view = activity.currentFocus
        if (view != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun hideSystemBars(window: Window) {
        // Besides hiding the bars, this keeps the screen on while the window is visible. A swipe
        // from an edge shows the bars briefly before they hide again.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val windowInsetsController =
            WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    fun hasNetworkConnection(connectivityManager: ConnectivityManager): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // from M on, check the capabilities of the active network
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
            // INTERNET means the network claims internet access, and VALIDATED means the system
            // checked that it works. From P on, a suspended network also counts as offline.
            val hasNetwork =
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
                        else
                            true
            return hasNetwork
        } else {
            // if the android version is below M
            @Suppress("DEPRECATION") val networkInfo =
                connectivityManager.activeNetworkInfo ?: return false
            @Suppress("DEPRECATION")
            return networkInfo.isConnected
        }
    }

    /**
     * Runs the connect off the caller's thread and reports through the shared refs. reachable is
     * written before done is set under lock, so a waiter that sees done under the same lock also
     * sees the result.
     */
    private class ConnectivityProbe(
        private val reachable: Ref.BooleanRef,
        private val lock: Object,
        private val done: Ref.BooleanRef
    ) : Thread() {
        override fun run() {
            try {
                // A TCP connect to port 53 with a 1500 ms timeout is enough, and nothing is sent.
                // reachable stays false on any IOException.
                // The setting litchi.probe.address ("host:port") points the probe elsewhere (a run
                // or a test on this machine points it at a server on loopback).
                val probe = System.getProperty("litchi.probe.address", "8.8.8.8:53")
                val sock = Socket()
                val addr = InetSocketAddress(probe.substringBeforeLast(':'), probe.substringAfterLast(':').toInt())
                // A host that does not answer within 1500 ms makes connect throw
                // SocketTimeoutException, an IOException, and reachable stays false.
                sock.connect(addr, 1500)
                sock.close()
                reachable.element = true
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Runs after success and after an IOException alike, so the waiting caller is woken
            // either way.
            synchronized(lock) {
                done.element = true
                lock.notifyAll()
            }
        }
    }

    /**
     * Blocks the calling thread until the probe thread reports done, then returns whether its
     * connect succeeded.
     */
    fun isInternetReachable(): Boolean {
        val lock = Object()
        val done = Ref.BooleanRef()
        val reachable = Ref.BooleanRef()
        val t = ConnectivityProbe(reachable, lock, done)
        t.start()
        return synchronized(lock) {
            try {
                // The loop rechecks done, so neither a notify sent before waiting nor a spurious
                // wakeup is lost. Each wait lasts at most 1000 ms.
                while (!done.element) {
                    lock.wait(1000)
                }
            } catch (e: InterruptedException) {
                // Keeps the interrupt status set for the caller.
                Thread.currentThread().interrupt()
            }
            // After an interrupt the wait ends early, and this reports only what the probe had
            // written by then.
            reachable.element
        }
    }

    suspend fun isParseServerReachable(): Boolean = withContext(Dispatchers.IO) {
        val sock = Socket()
        val serverUri: Uri = ParseUtils.parseServerUri
        val port = if (serverUri.port != -1) serverUri.port else 443
        return@withContext try {
            sock.connect(InetSocketAddress(serverUri.host, port), 1500)
            sock.close()
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        } finally {
            // Closes the socket when connect failed, since the try closes it only on success.
            try {
                if (!sock.isClosed) {
                    sock.close()
                }
            } catch (ex: IOException) {
                // Ignore
            }
        }
    }

    fun isOnline(connectivityManager: ConnectivityManager): Boolean {
        // && skips the blocking probe when the system already reports no usable network.
        return hasNetworkConnection(connectivityManager) && isInternetReachable()
    }

    fun showResourceDialog(
        ctx: Activity,
        titleId: Int,
        msgId: Int,
        positiveButtonId: Int,
        negativeButtonId: Int = 0,
        neutralButtonId:Int = 0,
        positiveClickListener: DialogInterface.OnClickListener,
        negativeClickListener: DialogInterface.OnClickListener? = null,
        neutralClickListener: DialogInterface.OnClickListener? = null,
        dismissListener: DialogInterface.OnDismissListener? = null,
        cancelable: Boolean = true,
    ): AlertDialog? {
        // A button id of 0 means that button is left out. Title and message ids are always
        // resolved, so they must be real resources.
        return showDialog(
            ctx, ctx.resources.getString(titleId), ctx.resources.getString(msgId),
            ctx.resources.getString(positiveButtonId),
            if (negativeButtonId != 0) ctx.resources.getString(negativeButtonId) else null,
            if (neutralButtonId != 0) ctx.resources.getString(neutralButtonId) else null,
            positiveClickListener, negativeClickListener, neutralClickListener,
            dismissListener, cancelable
        )
    }

    fun showDialog(
        ctx: Activity,
        titleStr: String,
        msgStr: String,
        positiveButtonStr: String,
        negativeButtonStr: String? = null,
        neutralButtonStr:String? = null,
        positiveClickListener: DialogInterface.OnClickListener,
        negativeClickListener: DialogInterface.OnClickListener? = null,
        neutralClickListener: DialogInterface.OnClickListener? = null,
        dismissListener: DialogInterface.OnDismissListener? = null,
        cancelable: Boolean = true,
    ): AlertDialog? {
        // No dialog is attached to an activity that is already finishing, and callers get null
        // instead.
        if (ctx.isFinishing) {
            Log.d(TAG, "Err in alertDialog: activity is finishing, not showing dialog...")
            return null
        }
        val builder = MaterialAlertDialogBuilder(ctx)
        builder.setTitle(titleStr).setMessage(msgStr)
            .setPositiveButton(positiveButtonStr, positiveClickListener)
        if (negativeButtonStr != null) {
            // A null negative or neutral listener still adds the button, and pressing it just
            // dismisses the dialog.
            builder.setNegativeButton(negativeButtonStr, negativeClickListener)
        }
        if (neutralButtonStr !=null ){
            builder.setNeutralButton(neutralButtonStr, neutralClickListener)
        }
        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener)
        }
        // false stops back presses and outside touches from dismissing the dialog.
        builder.setCancelable(cancelable)
        return builder.showImmersiveDialog()
    }

    // shows the dialog while keeping the system bars hidden
    fun MaterialAlertDialogBuilder.showImmersiveDialog(): AlertDialog {
        val alertDialog = create()

        // FLAG_NOT_FOCUSABLE is set before show() and cleared again afterwards
        alertDialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        // While the window is not focusable, showing the dialog does not take focus from the
        // immersive activity window, so the bars stay hidden as it appears.
        alertDialog.show()
        // Hides the bars for the dialog's own window too, and keeps the screen on while the dialog
        // is up.
        alertDialog.window?.let { hideSystemBars(it) }

        // Clearing the flag after show lets the dialog take touch and key input again.
        alertDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        return alertDialog
    }
}

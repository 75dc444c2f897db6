/*
 * Routes camera commands to the DJI camera and reports each outcome to an optional callback, with
 * null for success or an error description. Photo and recording requests first switch the camera
 * mode when needed; after a successful switch they wait 100 ms in a coroutine before acting.
 * Photos can instead run as a software AEB bracket that steps exposure compensation. All
 * coroutines share one scope on Dispatchers.Default under a SupervisorJob, so one failing launch
 * does not cancel the others.
 */
package com.alnetra.visionplus.manager

import android.util.Log
import androidx.core.util.Consumer
import com.alnetra.visionplus.Litchi
import com.alnetra.visionplus.VisionPlusActivity
import com.alnetra.visionplus.VisionTools
import dji.common.camera.SettingsDefinitions
import dji.common.camera.SettingsDefinitions.ExposureCompensation
import dji.common.error.DJIError
import dji.common.util.CommonCallbacks
import dji.sdk.camera.Camera
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object CameraMgr {
    private const val logTag = "CameraMgr"

    private val dispatcher = Dispatchers.Default
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    private const val notConnectedMessage = "Camera not connected"

    fun shootPhoto(callback: ((String?) -> Unit)?) {

        if (Litchi.getCurrentCamera() != null) {

            // If the mode is already SHOOT_PHOTO, the shot starts at once on the caller's thread;
            // otherwise it starts from a coroutine once the mode change reports no error.
            if (Litchi.refreshEvent.getCameraMode() != SettingsDefinitions.CameraMode.SHOOT_PHOTO) {

                Litchi.refreshEvent.setCameraMode(SettingsDefinitions.CameraMode.SHOOT_PHOTO,
                        Consumer<String> { errorMessage ->
                    if (errorMessage != null) {
                        callback?.invoke(errorMessage)

                    } else {
                        // The 100 ms pause and the shot run on Dispatchers.Default, so the
                        // callback may be invoked off the main thread.
                        scope.launch {
                            delay(100)
                            doShootPhoto(callback)
                        }
                    }
                })

            } else {
                doShootPhoto(callback)
            }

        } else {
            callback?.invoke(notConnectedMessage)
        }
    }

    fun doShootPhoto(callback: ((String?) -> Unit)?) {

        // With emulated AEB on, the bracket runs in a coroutine and the callback receives its
        // result: null or the first error.
        if (Litchi.refreshEvent.emulatedAeb) {
            scope.launch { callback?.invoke(shootEmulatedAeb()) }
            return
        }

        // startShootPhoto returns Unit, so the run branch fires only when there is no camera.
        Litchi.getCurrentCamera()?.startShootPhoto { djiError ->
            djiError?.let {
                Log.d(logTag, "shoot single err: ${it.description}")
            }
            callback?.invoke(djiError?.description)
        } ?: run { callback?.invoke(notConnectedMessage)
        }
    }

    /**
     * AEB the camera can't shoot itself: the AEB count of single shots, the exposure compensation
     * stepped by the AEB offset's spacing (VisionTools.stepsToEv, in the camera's 1/3 EV steps)
     * around the current one, which is then put back. Gives null on success, else the first error.
     */
    private suspend fun shootEmulatedAeb(): String? {
        val camera = Litchi.getCurrentCamera() ?: return notConnectedMessage
        // Suspends until the camera answers; a failed read resumes with null, which ends the
        // bracket before any shot.
        val current = suspendCoroutine<ExposureCompensation?> { c ->
            camera.getExposureCompensation(object : CommonCallbacks.CompletionCallbackWith<ExposureCompensation> {
                override fun onSuccess(value: ExposureCompensation) = c.resume(value)
                override fun onFailure(error: DJIError) = c.resume(null)
            })
        } ?: return "Exposure compensation unknown"
        val aebCount = Litchi.refreshEvent.photoAebCount
        // An UNKNOWN AEB count falls back to three shots.
        val count = if (aebCount != SettingsDefinitions.PhotoAEBCount.UNKNOWN) aebCount.value() else 3
        val spacing = Math.round(VisionTools.stepsToEv(VisionPlusActivity.settings.aebOffset) * 3)
        var error: String? = null
        for (i in 0 until count) {
            // Offsets start at −count/2 in integer division, so count 3 with spacing 1 gives −1,
            // 0, +1 and count 5 gives −2 to +2. The sum is kept between the values of N_5_0 and
            // P_5_0.
            val ev = ExposureCompensation.find((current.value() + (i - count / 2) * spacing)
                .coerceIn(ExposureCompensation.N_5_0.value(), ExposureCompensation.P_5_0.value()))
            // A shot is taken only when setting the compensation gave no error, and either error
            // ends the loop.
            error = setExposureCompensation(camera, ev)
                ?: suspendCoroutine { c -> camera.startShootPhoto { c.resume(it?.description) } }
            if (error != null) break
        }
        // Restoring is attempted even after an error, and an error from the bracket takes
        // precedence over an error from the restore.
        val restored = setExposureCompensation(camera, current)
        return error ?: restored
    }

    private suspend fun setExposureCompensation(camera: Camera, ev: ExposureCompensation): String? =
        suspendCoroutine { c -> camera.setExposureCompensation(ev) { c.resume(it?.description) } }

    fun startRecording(callback: ((String?) -> Unit)?) {

        if (Litchi.getCurrentCamera() != null) {

            if (Litchi.refreshEvent.getCameraMode() != SettingsDefinitions.CameraMode.RECORD_VIDEO) {

                Litchi.refreshEvent.setCameraMode(SettingsDefinitions.CameraMode.RECORD_VIDEO,
                        Consumer<String> { errorMessage ->
                    if (errorMessage != null) {
                        callback?.invoke(errorMessage)

                    } else {
                        scope.launch {
                            delay(100)
                            doStartRecording(callback)
                        }
                    }
                })

            } else {
                doStartRecording(callback)
            }

        } else {
            callback?.invoke(notConnectedMessage)
        }
    }

    /**
     * Records in whatever mode the camera is in; startRecording is the path that switches mode
     * first.
     */
    fun doStartRecording(callback: ((String?) -> Unit)?) {

        Litchi.getCurrentCamera()?.startRecordVideo { djiError ->
            callback?.invoke(djiError?.description)
        } ?: run { callback?.invoke(notConnectedMessage)
        }
    }

    fun stopRecording(callback: ((String?) -> Unit)?) {

        Litchi.getCurrentCamera()?.stopRecordVideo { djiError ->
            callback?.invoke(djiError?.description)
        } ?: run { callback?.invoke(notConnectedMessage)
        }
    }

    fun setHybridZoomFocalLength(focalLength: Int, callback: ((String?) -> Unit)?) {

        // A ZOOM lens from Litchi.getLens takes the call first; the current camera gets it only
        // when there is no such lens.
        val l = Litchi.getLens(SettingsDefinitions.LensType.ZOOM)
        l?.let {
            l.setHybridZoomFocalLength(focalLength) { djiError ->
                djiError?.let {
                    Log.d(logTag, "failed to l.setHybridZoomFocalLength: ${it.description}")
                }
                callback?.invoke(djiError?.description)
            }

        } ?: run {
            val c = Litchi.getCurrentCamera()
            c?.setHybridZoomFocalLength(focalLength) { djiError ->
                djiError?.let {
                    Log.d(logTag, "failed to c.setHybridZoomFocalLength: ${it.description}")
                }
                callback?.invoke(djiError?.description)
            }
        }
    }
}

package com.alnetra.visionplus.manager

import android.util.Log
import androidx.core.util.Consumer
import com.alnetra.visionplus.Litchi
import dji.common.camera.SettingsDefinitions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object CameraMgr {
    private const val logTag = "CameraMgr"

    private val dispatcher = Dispatchers.Default
    /**
     * SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    private const val notConnectedMessage = "Camera not connected"

    /**
     * callback receives null on success and an error message otherwise.
     */
    fun shootPhoto(callback: ((String?) -> Unit)?) {

        if (Litchi.getCurrentCamera() != null) {

            if (Litchi.refreshEvent.getCameraMode() != SettingsDefinitions.CameraMode.SHOOT_PHOTO) {

                // After a successful mode switch, the shot is issued from a Default-dispatcher
                // coroutine after a 100 ms wait.
                Litchi.refreshEvent.setCameraMode(SettingsDefinitions.CameraMode.SHOOT_PHOTO,
                        Consumer<String> { errorMessage ->
                    if (errorMessage != null) {
                        callback?.invoke(errorMessage)

                    } else {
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

        // The run branch fires only when there is no camera, because startShootPhoto returns Unit.
        Litchi.getCurrentCamera()?.startShootPhoto { djiError ->
            djiError?.let {
                Log.d(logTag, "shoot single err: ${it.description}")
            }
            callback?.invoke(djiError?.description)
        } ?: run { callback?.invoke(notConnectedMessage)
        }
    }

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

    fun doStartRecording(callback: ((String?) -> Unit)?) {

        Litchi.getCurrentCamera()?.startRecordVideo { djiError ->
            callback?.invoke(djiError?.description)
        } ?: run { callback?.invoke(notConnectedMessage)
        }
    }

    /**
     * Stops without checking the camera mode.
     */
    fun stopRecording(callback: ((String?) -> Unit)?) {

        Litchi.getCurrentCamera()?.stopRecordVideo { djiError ->
            callback?.invoke(djiError?.description)
        } ?: run { callback?.invoke(notConnectedMessage)
        }
    }

    /**
     * The zoom lens is preferred and the camera is the fallback. If neither exists, callback is
     * never invoked.
     */
    fun setHybridZoomFocalLength(focalLength: Int, callback: ((String?) -> Unit)?) {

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

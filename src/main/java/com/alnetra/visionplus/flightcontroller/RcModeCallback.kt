/*
 * Receives the result of fetching the flight controller's mode-switch mapping. On success it
 * stores the mapping and the mode the switch must select during the mission. In every success case
 * it moves the controller to TakeOff; on failure it passes 11 to endMission.
 */
package com.alnetra.visionplus.flightcontroller

import android.util.Log
import com.alnetra.visionplus.Litchi
import dji.common.error.DJIError
import dji.common.flightcontroller.RemoteControllerFlightMode
import dji.common.util.CommonCallbacks
import java.util.Arrays

class RcModeCallback internal constructor(val controller: LitchiFlightController):
    CommonCallbacks.CompletionCallbackWith<Array<RemoteControllerFlightMode>> {
    override fun onSuccess(modes: Array<RemoteControllerFlightMode>?) {
        if (modes != null) {
            controller.rcFlightModeMapping = modes
            if (Litchi.getRemoteControllerType(true) == 3)
                // fixed switch mapping for remote controller type 3
                controller.rcFlightModeMapping = arrayOf(
                    RemoteControllerFlightMode.F,
                    RemoteControllerFlightMode.A,
                    RemoteControllerFlightMode.P
                )
            // The expected mode is P when positioning mode is used, otherwise F.
            controller.setRcFlightMode(when (Litchi.usePositioningMode()) {
                true -> RemoteControllerFlightMode.P
                else -> RemoteControllerFlightMode.F
            })
            Log.d(controller.tag, "got rc fmode mapping: ${Arrays.toString(controller.rcFlightModeMapping)}")
        } else
            Log.d(controller.tag, "rc fmode mapping get success BUT IT IS NULL!!")
        // Also reached when modes is null; the mapping then stays unchanged.
        controller.setState(LFCState.TakeOff)
    }

    override fun onFailure(error: DJIError?) {
        if (error != null)
            Log.d(controller.tag, "failed to get rc fmode mapping: ${error.description}")
        controller.endMission(11)
    }
}

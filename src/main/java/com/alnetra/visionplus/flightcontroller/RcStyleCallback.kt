/*
 * Receives the remote controller's stick mapping style, stores it for applyRcSticks and advances
 * to GetRCFlightModeMapping. A failure passes 4 to endMission.
 */
package com.alnetra.visionplus.flightcontroller

import android.util.Log
import dji.common.error.DJIError
import dji.common.remotecontroller.AircraftMappingStyle
import dji.common.util.CommonCallbacks

class RcStyleCallback internal constructor(val controller: LitchiFlightController):
    CommonCallbacks.CompletionCallbackWith<AircraftMappingStyle> {
    override fun onSuccess(style: AircraftMappingStyle?) {
        if (style != null) {
            controller.setRcMappingStyle(style)
            Log.d(controller.tag, "got rc style mapping: ${style.value()}")
        } else
            Log.d(controller.tag, "rc style mapping get success BUT IT IS NULL!!")
        // Reached with a null style too, keeping whatever style was set before.
        controller.setState(LFCState.GetRCFlightModeMapping)
    }

    override fun onFailure(error: DJIError?) {
        if (error != null)
            Log.d(controller.tag, "failed to get rc style mapping: ${error.description}")
        controller.endMission(4)
    }
}

/*
 * On each update, asks the DJI flight controller to start its go-home procedure. For model code 40
 * within 20 of home it posts an error message instead. onEnter does nothing and isFinished always
 * reports true.
 */
package com.alnetra.visionplus.flightcontroller.controllers

import android.util.Log
import com.alnetra.visionplus.Litchi
import com.alnetra.visionplus.VisionPlusActivity
import dji.sdk.products.Aircraft
import dji.sdk.sdkmanager.DJISDKManager
import app.flight.state.DeviceState
import app.flight.state.DroneState

class ReturnHomeMode(posController: PositionController,
                     attController: DoubleValue,
                     gController: GimbalController
                     ) : BaseController(posController, attController, gController) {

    private val logTag = "LFC_RTH"

    override fun onEnter(droneState: DroneState, deviceState: DeviceState) {
    }

    override fun isFinished(droneState: DroneState, deviceState: DeviceState): Boolean = true

    override fun update(dt: Double, droneState: DroneState, deviceState: DeviceState) {

        if (Litchi.getModelCode(true) == 40) {

            // For model code 40, report an error instead of going home when within 20 m of the home point
            
            val droneLocation = droneState.droneLocation!!
            // Both locations must be present, since !! throws if either is null.
            val homeLocation = droneState.homeLocation!!

            if (droneLocation.distanceTo(homeLocation) <= 20) {
                // The event carries "error" and 1, and update returns without calling go-home.
                val event = VisionPlusActivity.MessageEvent("error", 1)
                Litchi.eventBus.post(event)
                return
            }
        }

        val flightController = (DJISDKManager.getInstance()?.product as Aircraft?)?.flightController

        // A failure is only logged, and this mode passes no result back.
        flightController?.startGoHome { djiError ->
            djiError?.let {
                Log.d(logTag, "startGoHome err: ${it.description}")
            }
        }
    }
}

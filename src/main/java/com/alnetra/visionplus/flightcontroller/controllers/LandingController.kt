/*
 * Landing mode: each update asks the connected DJI aircraft's flight controller to start landing
 * and logs any error it reports. onEnter does nothing, and isFinished returns true on every check.
 */
package com.alnetra.visionplus.flightcontroller.controllers

import android.util.Log
import dji.sdk.products.Aircraft
import dji.sdk.sdkmanager.DJISDKManager
import app.flight.state.DeviceState
import app.flight.state.DroneState

class LandingController(posController: PositionController, attController: DoubleValue, gController: GimbalController) : BaseController(posController, attController, gController) {
    private val logTag = "LFC_LAND"

    override fun onEnter(droneState: DroneState, deviceState: DeviceState) {
    }

    override fun isFinished(droneState: DroneState, deviceState: DeviceState): Boolean {
        return true
    }

    override fun update(dt: Double, droneState: DroneState, deviceState: DeviceState) {
        (DJISDKManager.getInstance()?.product as Aircraft?)?.apply {
            flightController.startLanding { err -> err?.let { Log.d(this@LandingController.logTag, "startLanding err: " + it.description)} }
        }
    }
}

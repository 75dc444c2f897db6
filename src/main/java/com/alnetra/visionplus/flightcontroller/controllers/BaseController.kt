/*
 * Base for flight-mode controllers that share one position controller, one attitude value and one
 * gimbal controller, all passed in at construction. start stores the mission logger, the main
 * component and four optional auxiliary components, then hands control to the subclass's onEnter.
 * After that, subclasses answer isFinished and do their work in update with each new drone and
 * device state. stopControllers and cancelTask wind a mode down.
 */
package com.alnetra.visionplus.flightcontroller.controllers

import com.alnetra.visionplus.CsvWriter
import com.alnetra.visionplus.flightcontroller.MissionLogger
import app.flight.component.FlightComponent
import app.flight.state.DeviceState
import app.flight.state.DroneState

abstract class BaseController(val positionController: PositionController,
                              val attitudeController: DoubleValue,
                              val gimbalController: GimbalController
) {
    var task: CsvWriter? = null
    var component: FlightComponent? = null
    var auxiliaryA: FlightComponent? = null
        private set
    var auxiliaryB: FlightComponent? = null
        private set
    var auxiliaryC: FlightComponent? = null
        private set
    private var auxiliaryD: FlightComponent? = null
    var mission: MissionLogger? = null
        private set

    /**
     * Does nothing when no task is set, and it leaves task null, so a second call also does
     * nothing.
     */
    fun cancelTask() {
        this.task?.shutdown()
        this.task = null
    }

    fun start(mission: MissionLogger, aComponent: FlightComponent, droneState: DroneState, deviceState: DeviceState, auxiliaryA: FlightComponent?, auxiliaryB: FlightComponent?, auxiliaryC: FlightComponent?, auxiliaryD: FlightComponent?) {
        this.mission = mission
        this.component = aComponent
        this.auxiliaryA = auxiliaryA
        this.auxiliaryB = auxiliaryB
        this.auxiliaryC = auxiliaryC
        this.auxiliaryD = auxiliaryD
        // Runs last, so onEnter sees the components of this start rather than those of an earlier
        // one.
        this.onEnter(droneState, deviceState)
    }

    abstract fun onEnter(droneState: DroneState, deviceState: DeviceState)
    abstract fun isFinished(droneState: DroneState, deviceState: DeviceState): Boolean
    abstract fun update(dt: Double, droneState: DroneState, deviceState: DeviceState)

    /**
     * Zeroes the three axis outputs and the attitude value but leaves the gimbal controller
     * unchanged.
     */
    fun stopControllers() {
        this.positionController.outputY = 0.0
        this.positionController.outputX = 0.0
        this.positionController.outputZ = 0.0

        this.attitudeController.value = 0.0
    }
}

package com.alnetra.visionplus.flightcontroller.controllers

import app.flight.state.DeviceState
import app.flight.state.DroneState
import app.flight.state.Vector3
import com.alnetra.visionplus.VisionTools
import lfccomponents.LFCComponentFollow
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * Keeps the aircraft at the follow step's distance, bearing and altitude from the subject (the
 * phone's position), facing it, with the gimbal on it when auto gimbal is on. It runs until the
 * mission is stopped.
 */
class FollowController(posController: PositionController, attController: DoubleValue, gController: GimbalController) :
    BaseController(posController, attController, gController) {

    override fun onEnter(droneState: DroneState, deviceState: DeviceState) {
        positionController.reset()
    }

    override fun isFinished(droneState: DroneState, deviceState: DeviceState): Boolean = false

    override fun update(dt: Double, droneState: DroneState, deviceState: DeviceState) {
        val follow = component as LFCComponentFollow? ?: return
        // Without a fix of the subject the aircraft holds where it is.
        if (deviceState.location == null) {
            stopControllers()
            return
        }
        val subject = deviceState.measuredPos
        val sticks = droneState.rcJoystickData
        if (follow.rcSticks) {
            // Pitch brings the aircraft nearer, roll moves it round the subject, throttle raises it.
            follow.distance = max(0.0, follow.distance - sticks.pitch * dt)
            follow.angle = VisionTools.normalizeLongitude(
                follow.angle + Math.toDegrees(sticks.roll * dt / max(1.0, follow.distance)))
            follow.altitude = max(2.0, follow.altitude + sticks.throttle * dt)
        }
        val groundHeight = if (follow.autoAltitude) deviceState.relativeAltitude else 0.0
        val bearing = follow.angle + if (follow.useCourse) deviceState.averageCourse else 0.0
        val target = if (follow.horizontal) subject.pointAt(follow.distance, bearing) else droneState.measuredPos.copy()
        target.altitude = follow.altitude + groundHeight
        // The subject's own velocity is fed forward, so the aircraft keeps pace with it.
        val course = Math.toRadians(deviceState.averageCourse)
        val subjectSpeed = if (follow.horizontal) deviceState.averageSpeed else 0.0
        positionController.setSpeedLimits(follow.speed, 1.0)
        positionController.setTarget(target)
        positionController.setFeedforward(
            Vector3(subjectSpeed * cos(course), subjectSpeed * sin(course), 0.0), Vector3(0.0, 0.0, 0.0))
        positionController.update(dt, droneState)

        attitudeController.value = VisionTools.angleDifference(
            droneState.measuredYaw,
            VisionTools.normalizeLongitude(droneState.measuredPos.bearingTo(subject) + follow.headingOffset))

        gimbalController.isActive = false
        if (follow.autoGimbal)
            gimbalController.applyGimbalSpeed(
                droneState.gimbalState, droneState.measuredPos.horizontalDistance(subject),
                droneState.measuredPos.altitude, groundHeight + follow.subjectHeight, false, 0.0
            )
    }
}

/*
 * Keeps the drone on a circle around the OrbitState component while stick input reshapes the
 * orbit: pitch changes the radius, throttle the altitude, yaw the heading offset and roll the
 * angular speed. State carried between updates is reset by onEnter: the ramped angular velocities,
 * the filtered velocity, the heading offset and the altitude hold timer. isFinished never ends the
 * mode. Each update first turns the drone toward the desired heading. Only once that heading is
 * within 0.5° does it ramp angular velocity and write horizontal velocity to positionController.
 * The yaw rate goes to attitudeController and gimbal pitch to gimbalController.
 */
package com.alnetra.visionplus.flightcontroller.controllers

import android.os.SystemClock
import android.util.Log
import com.alnetra.visionplus.VisionPlusActivity
import com.alnetra.visionplus.VisionTools
import com.alnetra.visionplus.flightcontroller.FlagHolder
import com.alnetra.visionplus.flightcontroller.LitchiFlightController
import app.flight.component.OrbitState
import app.flight.state.DeviceState
import app.flight.state.DroneState
import app.flight.state.Vector2
import app.flight.state.Vector3

/**
 * Flies around the component's center at distance radius. It steers heading, tangential speed,
 * altitude and gimbal on each update.
 */
class OrbitController(posController: PositionController, attController: DoubleValue, gController: GimbalController) : BaseController(posController, attController, gController) {
    /**
     * Stays false until the heading first comes within 0.5° of the desired one. Until then, yaw
     * carries the raw heading error and the horizontal outputs are zero.
     */
    private var yawInitialized: Boolean = false
    /**
     * Captured while the yaw stick is moved and kept after release, so the nose stays turned by
     * that amount.
     */
    private var headingOffset: Double = 0.0
    /**
     * Ramped angular velocity along the orbit, in degrees per second.
     */
    private var angularVel: Double = 0.0
    /**
     * Follows angularVel plus the heading error, stepping at most coeff * dt per update.
     */
    private var correctedAngularVel: Double = 0.0
    private var correctedAngularVelForYaw: Double = 0.0
    private var yawCorrectionActive = true
    private var rollCorrectionActive: Boolean = false
    private var coeff: Double = 0.0
    /**
     * Until this time passes, altitude hold is off and the center altitude follows the drone.
     */
    private var rollHoldUntil: Double = 0.0
    private var velocity = Vector2(0.0, 0.0)
    private val logTag = "LFC_OR"

    override fun onEnter(droneState: DroneState, deviceState: DeviceState) {
        this.yawInitialized = false
        this.headingOffset = 0.0
        this.angularVel = 0.0
        this.correctedAngularVel = 0.0
        this.correctedAngularVelForYaw = 0.0
        this.coeff = 1.0
        // Starting the hold at the current time lets altitude hold begin from the first update
        // that comes after entry.
        this.rollHoldUntil = SystemClock.elapsedRealtimeNanos() / 1e9
        Log.d(this.logTag, "coeff = " + this.coeff)
        Log.d(this.logTag, "correctMode = " + 0)
        this.yawCorrectionActive = true
        this.rollCorrectionActive = false
        this.velocity = Vector2(0.0, 0.0)
    }

    override fun isFinished(droneState: DroneState, deviceState: DeviceState): Boolean {
        return false
    }

    override fun update(dt: Double, droneState: DroneState, deviceState: DeviceState) {
        // Without a component, the update leaves every output as it was.
        val orbitComponent = (this.component as OrbitState?) ?: return

        val nowSeconds = (SystemClock.elapsedRealtimeNanos() / 1e9)
        val dist2dToCenter = droneState.measuredPos.distance2dTo(orbitComponent.centerPos)

        val toCenterAngle = Math.toRadians(orbitComponent.centerPos.bearingTo(droneState.measuredPos))

        // Adjust the radius if requested to do so.
        if (droneState.rcJoystickData.pitch != 0.0) orbitComponent.radius = Math.max(
            5.0,
            Math.min(500.0, orbitComponent.radius - (droneState.rcJoystickData.pitch * 0.01))
        )
        // Speed limit for the current radius, which itself is clamped to 5..500.
        val orbitSpeedAbs: Double = VisionTools.maxOrbitAngularVelocity(orbitComponent.radius)

        // With a limit of 10, a requested angularSpeed of 15 becomes 10 and -15 becomes -10.
        var finalTriangleAngle = Math.max(-orbitSpeedAbs, Math.min(orbitSpeedAbs, orbitComponent.angularSpeed))
        var orbitControlY = 0.0

        this.positionController.outputZ = 0.0
        if (droneState.rcJoystickData.throttle != 0.0) {
            // User is manually controlling altitude
            // Limit the descent speed below 5 m.
            val positionControlZ =
                if (droneState.measuredPos.altitude < 5.0 && droneState.rcJoystickData.throttle < 0.0)
                    // At altitude 3 with throttle -2 the command is -0.75; above 5 m, or when
                    // climbing, the throttle passes through unchanged.
                    Math.max(-0.75, droneState.rcJoystickData.throttle)
                else droneState.rcJoystickData.throttle

            this.positionController.outputZ = positionControlZ
            // Any throttle input pushes the hold two seconds ahead, so the altitude-hold block
            // below never overrides the pilot's command in the same update.
            this.rollHoldUntil = nowSeconds + 2.0
        }

        if (nowSeconds > this.rollHoldUntil) {
            val altErr = orbitComponent.centerPos.altitude - droneState.measuredPos.altitude
            // Proportional hold toward the center altitude: an error of 3 gives 1.5, and anything
            // under 0.1 gives 0.
            orbitControlY = if (Math.abs(altErr) < 0.1) 0.0 else altErr / 2.0
            this.positionController.outputZ = orbitControlY
        } else {
            orbitControlY = droneState.measuredPos.altitude
            // Moving the center altitude along with the drone means the hold that resumes
            // afterwards keeps the altitude where throttle input stopped.
            orbitComponent.centerPos.altitude = orbitControlY
        }

        // Scaled by the clamped speed, so its direction flips with the orbit's sign; only heading
        // modes 0 and 1 read it.
        val radialVelocity = Vector3(
            finalTriangleAngle * Math.sin(toCenterAngle),
            finalTriangleAngle * -Math.cos(toCenterAngle),
            0.0
        )

        // Heading reference by headingMode: 0 points along the motion, 1 the reverse, 2 toward the
        // center, 3 away from it, 4 the current yaw, and anything else gives 0.
        val triangleAngle = when(orbitComponent.headingMode) {
            0 -> VisionTools.angleDegrees(radialVelocity.x.toFloat(), radialVelocity.y.toFloat()).toDouble()
            1 -> VisionTools.normalizeLongitude(VisionTools.angleDegrees(radialVelocity.x.toFloat(), radialVelocity.y.toFloat()) + 180.0)
            2 -> droneState.measuredPos.bearingTo(orbitComponent.centerPos)
            3 -> orbitComponent.centerPos.bearingTo(droneState.measuredPos)
            4 -> droneState.measuredYaw
            else -> 0.0
        }

        if (droneState.rcJoystickData.yaw != 0.0)
            // Example: with a reference of 90 and a yaw of 100 while the stick moves, the offset
            // becomes 10, and the desired heading stays at 100 after release.
            this.headingOffset = VisionTools.normalizeLongitude(droneState.measuredYaw - triangleAngle)
        val desiredHeading = VisionTools.normalizeLongitude(triangleAngle + headingOffset)
        val headingDiff = VisionTools.angleDifference(droneState.measuredYaw, desiredHeading)

        if (!this.yawInitialized) {
            // Once set, it stays true until the next onEnter.
            this.yawInitialized = Math.abs(headingDiff) < 0.5
            if (this.yawInitialized)
                Log.d(this.logTag, "yaw is now init")
        }

        // plusOriVel is the room left up to +limit and minusOriVel the room down to -limit. With
        // limit 10 and speed 4, full right roll (roll equal to MAX_VELOCITY_XY) adds 6 to reach
        // 10. Full left roll gives -1 * 14 and reaches -10.
        val plusOriVel = orbitSpeedAbs - finalTriangleAngle
        val minusOriVel = finalTriangleAngle - orbitSpeedAbs * -1.0
        val angularSpeedOffset = droneState.rcJoystickData.roll / LitchiFlightController.MAX_VELOCITY_XY *
                (if (!(droneState.rcJoystickData.roll > 0.0)) minusOriVel else plusOriVel)
        val desiredAngularVel = finalTriangleAngle + angularSpeedOffset

        var correctYaw = this.yawCorrectionActive
        var correctRollPitch = this.rollCorrectionActive
        if (this.yawInitialized) {
            // Acceleration per second is toDegrees(1/radius), at least 1. At radius 10 that is 5.73,
            // so 0.573 per 0.1 s update.
            val threshold = Math.max(Math.toDegrees(1.0 / orbitComponent.radius), 1.0) * dt
            val turnRate = this.coeff * dt
            val _angularVel = this.angularVel
            // Steps angularVel toward the target by threshold without overshooting.
            // correctedAngularVel shifts by the same amount, so only the heading correction
            // changes the gap between them.
            if (_angularVel < desiredAngularVel) {
                this.angularVel = Math.min(
                    _angularVel + threshold,
                    desiredAngularVel
                )
                this.correctedAngularVel += this.angularVel - _angularVel
            } else if (_angularVel > desiredAngularVel) {
                this.angularVel = Math.max(
                    _angularVel - threshold,
                    desiredAngularVel
                )
                this.correctedAngularVel -= _angularVel - this.angularVel
            }

            val desiredAngularVelCorrected =
                this.angularVel + headingDiff
            // A corrected target beyond the speed limit is handled through yaw only, for this
            // update.
            if (Math.abs(desiredAngularVelCorrected) > orbitSpeedAbs) {
                correctYaw = true
                correctRollPitch = false
            }
            val _correctedAngularVel = this.correctedAngularVel
            // With coeff 1.0, the corrected velocity moves at most 0.1 per 0.1 s update.
            if (_correctedAngularVel < desiredAngularVelCorrected) {
                this.correctedAngularVel = Math.min(
                    _correctedAngularVel + turnRate,
                    desiredAngularVelCorrected
                )
            } else if (_correctedAngularVel > desiredAngularVelCorrected) {
                this.correctedAngularVel = Math.max(
                    _correctedAngularVel - turnRate,
                    desiredAngularVelCorrected
                )
            }
            // Mirrors the correction for yaw: angularVel 5 with correctedAngularVel 7 gives 5 - 2
            // = 3.
            this.correctedAngularVelForYaw =
                this.angularVel - (this.correctedAngularVel - this.angularVel)
        }

        // Before initialization the heading error itself is the yaw command; afterwards the
        // command is the negated ramped angular velocity.
        val outputYaw = if (!this.yawInitialized) {
            headingDiff
        } else {
            -(if (correctYaw) this.correctedAngularVelForYaw else this.angularVel)
        }

        if (droneState.rcJoystickData.yaw != 0.0)
            // A moving yaw stick is passed straight through and overrides the computed command.
            this.attitudeController.value = droneState.rcJoystickData.yaw
        else this.attitudeController.value = outputYaw

        // Positive outside the orbit. Its vector points toward the center: at distance 12 with
        // radius 10 it gives 2 inward.
        val radiusCorrectionDist: Double = dist2dToCenter - orbitComponent.radius
        // At a bearing with sin 1 and cos 0, distance 12 and radius 10 give (-2, 0).
        val radiusCorrectionVec = Vector3(
            (-radiusCorrectionDist) * Math.sin(toCenterAngle), ((-radiusCorrectionDist) * Math.cos(
                toCenterAngle
            )), 0.0
        )
        if (this.yawInitialized) {
            val currentAngularVel: Double =
                if (correctRollPitch) this.correctedAngularVel else this.angularVel
            // Converts degrees per second into tangential speed: 5.73 °/s at radius 10 gives 1.0.
            val lateralVelocityMs: Double = Math.toRadians(currentAngularVel) * orbitComponent.radius
            val eyePitchAngleCos = Math.cos(toCenterAngle)
            val sinBearingAngle = Math.sin(toCenterAngle)
            // The tangential components (-v cos, v sin) are perpendicular to the radial
            // correction, and the two are summed into deltaX and deltaY.
            val lateralDeltaX: Double = -1.0 * lateralVelocityMs * eyePitchAngleCos
            val lateralDeltaY: Double = lateralVelocityMs * 1.0 * sinBearingAngle
            val deltaX: Double =
                radiusCorrectionVec.x + lateralDeltaX
            val deltaY: Double =
                radiusCorrectionVec.y + lateralDeltaY

            // Low-pass filter towards the new velocity.
            this.velocity.x = this.velocity.x * 0.9 + deltaX * (1.0 - 0.9)
            this.velocity.y = this.velocity.y * 0.9 + (1.0 - 0.9) * deltaY
            // The x component goes to outputY and the y component to outputX.
            this.positionController.outputY = this.velocity.x
            this.positionController.outputX = this.velocity.y
        } else {
            // velocity keeps its filtered value here; only onEnter clears it.
            this.positionController.outputY = 0.0
            this.positionController.outputX = 0.0
        }

        // Cleared on each update, so the gimbal counts as active only when this update sets it
        // again.
        this.gimbalController.isActive = false
        if (orbitComponent.gimbalControl == 1) {
            // With the wheel idle, the gimbal tracks subjectHeight as the target height. Once the
            // wheel is turned, the target height is taken from the gimbal instead: at altitude 50,
            // tilt -45° and distance 30 it becomes 50 − 30 = 20, clamped to −200..500.
            if (Math.abs(droneState.rcLeftWheel) < LitchiFlightController.LEFT_WHEEL_DEADBAND) {
                this.gimbalController.applyGimbalSpeed(
                    droneState.gimbalState,
                    dist2dToCenter,
                    droneState.measuredPos.altitude,
                    orbitComponent.subjectHeight,
                    false,
                    0.0
                )
            } else {
                val eyePitchAngle = -Math.toRadians(droneState.gimbalState.rawReading.toDouble())
                orbitComponent.subjectHeight = Math.max(
                    -200.0,
                    Math.min(500.0, droneState.measuredPos.altitude - (Math.tan(eyePitchAngle) * dist2dToCenter))
                )
                // Passes the new height, as a Float, to the activity's updateTargetHeight.
                VisionPlusActivity.instance.updateTargetHeight(orbitComponent.subjectHeight.toFloat())
            }
        }

        // Logs only; nothing below feeds back into control.
        if (FlagHolder.instance.isVerboseLogging) {
            Log.d(
                this.logTag,
                "DT=" + dt + " Orbit with: radius: " + orbitComponent.radius + " angSpeed: " + finalTriangleAngle + " bearing = " + Math.toDegrees(
                    toCenterAngle
                )
            )
            Log.d(
                this.logTag,
                "CurrYaw: " + droneState.measuredYaw + " desiredHeading: " + desiredHeading + " headingOffset: " + headingOffset
            )
            Log.d(
                this.logTag,
                "Speed: " + orbitComponent.angularSpeed + " currAngularVel: " + this.angularVel + " angularVelTarget: " + desiredAngularVel + " angularSpeedOffset: " + angularSpeedOffset
            )
            Log.d(
                this.logTag,
                "HeadingCorrect correcting through: " + (if (correctYaw && correctRollPitch) "BOTH" else if (correctYaw) "YAW" else "ROLL/PITCH")
            )
            Log.d(
                this.logTag,
                "HeadingCorrect1 currAngularVelCorrected: " + this.correctedAngularVel + " angularVelCorrectedTarget: " + (this.angularVel + headingDiff)
            )
            Log.d(
                this.logTag,
                "HeadingCorrect2 currAngularVelCorrectedForYaw: " + this.correctedAngularVelForYaw + " angularVelCorrectedForYawTarget: " + (this.angularVel - headingDiff)
            )
            Log.d(
                this.logTag,
                "radiusCorrectionDist: " + radiusCorrectionDist + " radiusCorrectionVecX: " + radiusCorrectionVec.x + " radiusCorrectionVecY: " + radiusCorrectionVec.y
            )
            Log.d(
                this.logTag,
                " *** AngleDiff: " + headingDiff + " dist2dToCenter: " + dist2dToCenter
            )
        }
    }
}

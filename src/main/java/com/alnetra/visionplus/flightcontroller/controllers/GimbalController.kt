/*
 * Turns a target, given as a horizontal distance plus the current and target heights, into a
 * gimbal command held in pitch, yaw, roll and rotationMode. applyGimbalSpeed produces a
 * rate-limited pitch speed and keeps the previous one in lastSpeed. On gimbals that take angles
 * only, it falls back to aimAtTarget. aimAtTarget goes through setAbsoluteAngle, whose
 * one-per-second gate lives in nextUpdateTime.
 */
package com.alnetra.visionplus.flightcontroller.controllers

import android.os.SystemClock
import com.alnetra.visionplus.Litchi
import com.alnetra.visionplus.VisionTools
import dji.common.gimbal.RotationMode
import app.flight.state.GimbalState2

/**
 * Holds the latest gimbal command. In SPEED mode pitch and yaw carry speeds, not angles; roll is
 * cleared by every command.
 */
class GimbalController {
    var yaw: Double? = null
        private set
    var pitch: Double? = null
        private set
    var roll: Double? = null
        private set
    var isActive: Boolean = false

    private var lastSpeed: Double = 0.0
    var rotationMode = RotationMode.SPEED
        private set
    private var nextUpdateTime: Double = 0.0

    init {
        // Starting the gate at construction time lets the first setAbsoluteAngle call through at
        // once.
        this.nextUpdateTime = SystemClock.elapsedRealtimeNanos() / 1e9
    }

    fun reset() {
        this.lastSpeed = 0.0
        this.isActive = false
    }

    fun applyGimbalSpeed(gState: GimbalState2, dist2dToCenter: Double, currentHeight: Double, targetHeight: Double, controlYaw: Boolean, targetYaw: Double) {
        if (Litchi.gimbalTakesAnglesOnly()) {
            this.aimAtTarget(dist2dToCenter, currentHeight, targetHeight)
            return
        }
        this.isActive = true
        this.rotationMode = RotationMode.SPEED
        // Example: a rawReading of -45 gives (-450 + 900) / 1.2 = 375. A height drop of 30 over
        // distance 30 gives 750 - 45 * 750 / 90 = 375, so a gimbal already aimed there gets no
        // correction.
        val currentAngle = ((gState.rawReading * 10.0f) + 900.0f) / 1.2f
        val newAngle = 750.0 - Math.toDegrees(Math.atan((currentHeight - targetHeight) / dist2dToCenter)) * 750.0 / 90.0
        var speed = Math.min(600.0, Math.abs(newAngle - currentAngle) * 2.0)

        val above = newAngle >= currentAngle
        // Raising to at least 1 before dividing keeps the magnitude within 0.1..60, so a matched
        // angle still yields 0.1.
        speed = Math.max(1.0, speed) / 10.0
        val signedSpeed = speed * (if (above) 1.0 else -1.0)
        val deltaSpeed = Math.abs(signedSpeed - this.lastSpeed)
        // Limit the change against the previous speed; stop when the direction reverses.
        if (deltaSpeed > 0.8) {
            // Example: lastSpeed 5 and signedSpeed 10 differ by 5, so speed becomes 5 + 5 / 12 ≈
            // 5.42. lastSpeed 2 against -3 flips sign and gives 0. A lastSpeed of 0 never counts
            // as a reversal.
            if (this.lastSpeed * signedSpeed < 0.0) {
                speed = 0.0
            } else if (Math.abs(signedSpeed) > Math.abs(this.lastSpeed)) {
                speed = Math.abs(this.lastSpeed) + (deltaSpeed / 12.0)
            } else {
                speed = Math.abs(this.lastSpeed) - (deltaSpeed / 12.0)
            }
        }
        if (!above) {
            speed *= -1.0
        }
        this.pitch = speed
        val yawDelta = Math.min(100.0, VisionTools.angleDifference(gState.yaw, targetYaw))
        this.yaw = if (controlYaw) {
            if (yawDelta != 0.0) yawDelta else 1.0
        } else {
            null
        }
        this.roll = null
        // Stores the signed result, which the next call's limiter starts from; setSpeed leaves it
        // unchanged.
        this.lastSpeed = speed
    }

    fun setSpeed(value: Double) {
        this.isActive = true
        this.rotationMode = RotationMode.SPEED
        this.pitch = value
        this.yaw = null
        this.roll = null
    }

    fun aimAtTarget(dist2dToTarget: Double, currentHeight: Double, targetHeight: Double) {
        // A drone 30 above the target at distance 30 gives -45°.
        this.setAbsoluteAngle(-Math.toDegrees(Math.atan((currentHeight - targetHeight) / dist2dToTarget)))
    }

    fun setAbsoluteAngle(angle: Double) {
        // At most one absolute-angle command per second.
        val newTime: Double = SystemClock.elapsedRealtimeNanos() / 1e9
        if (newTime < this.nextUpdateTime) return
        this.nextUpdateTime = newTime + 1
        this.isActive = true
        this.rotationMode = RotationMode.ABSOLUTE_ANGLE
        this.pitch = Math.max(VisionTools.minTiltAngle().toDouble(), Math.min(VisionTools.modelMaxTilt().toDouble(), angle))
        this.yaw = null
        this.roll = null
    }
}

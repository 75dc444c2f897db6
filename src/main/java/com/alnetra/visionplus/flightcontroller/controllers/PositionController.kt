/*
 * Runs a cascaded position controller that turns a target position into an acceleration output.
 * The position error is shaped into a velocity target by limitError, and a feed-forward term is
 * added to it. The velocity error then goes through low-pass filters and a PID with a conditional
 * integrator. The filtered acceleration target is clamped and exposed as outputX/Y/Z. configure
 * picks gains and calls reset, while setSpeedLimits, setTarget and setFeedforward supply the
 * inputs that update reads on each tick. The isLimit flags written at the end of one update hold
 * back integrator growth in the next, so filter and integrator state carries across calls until
 * reset.
 */
package com.alnetra.visionplus.flightcontroller.controllers

import android.os.SystemClock
import android.util.Log
import com.alnetra.visionplus.Litchi
import com.alnetra.visionplus.VisionPlusActivity
import com.alnetra.visionplus.flightcontroller.FlagHolder
import com.alnetra.visionplus.flightcontroller.LitchiFlightController
import dji.common.product.Model
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import app.flight.state.DroneState
import app.flight.state.SafeMath
import app.flight.state.Vector3
import app.flight.state.VectorMath

class PositionController {

    private val logTag = "LFC_PC"

    /**
     * Seconds on the elapsed-realtime clock; setTarget posts a target event only after this time
     * and then moves it 0.05 s ahead, so at most about 20 events per second.
     */
    private var nextLogTime = SystemClock.elapsedRealtimeNanos() / 1e9
    var scale = 1.0
        private set

    /**
     * Speed limit that update applies to the norm of the final output; it jumps up to
     * maxSpeedTarget at once but falls toward it only at speedRampRate per second, and configure
     * zeroes it.
     */
    private var maxSpeed = 0.0
    private var maxSpeedTarget = 0.0
    private var speedRampRate = 1.0

    private var velFeedforwardK = 0.0
    private var accelFeedforwardK = 0.0

    private var velKp = 0.0
    private var velKi = 0.0
    private var velKd = 0.0

    private var inputCutoff = 0.0
    private var derivCutoff = 0.0
    private var accelCutoff = 0.0

    private var target = Vector3(0.0, 0.0, 0.0)
    var posError = Vector3(0.0, 0.0, 0.0)
        private set

    var velTarget = Vector3(0.0, 0.0, 0.0)
        private set
    var velError = Vector3(0.0, 0.0, 0.0)
        private set

    private var accelFeedforward = Vector3(0.0, 0.0, 0.0)

    /**
     * Position gain passed to limitError; its setter is private and nothing in this class changes
     * it from 1.0.
     */
    var posKp = 1.0
        private set

    var accelError = Vector3(0.0, 0.0, 0.0)
        private set
    var accelIntegrator = Vector3(0.0, 0.0, 0.0)
        private set
    var accelDerivative = Vector3(0.0, 0.0, 0.0)
        private set
    var accelTarget = Vector3(0.0, 0.0, 0.0)
        private set
    private var accelTargetFilter = Vector3(0.0, 0.0, 0.0)

    var isLimitSpeed: Boolean = false
        private set
    var isLimitXy: Boolean = false
        private set
    var isLimitZ: Boolean = false
        private set

    var outputX: Double = 0.0
    var outputY: Double = 0.0
    var outputZ: Double = 0.0

    /**
     * Gains, cutoffs and feed-forward factors come from the debug settings when debug gains are
     * on, else from matching droneModel against display names. A model matching none of the three
     * branches keeps the gains set before. The final reset drops filter and integrator state built
     * up under the earlier gains.
     */
    fun configure(droneModel: String) {

        maxSpeed = 0.0

        if (FlagHolder.instance.isDebugGains()) {

            with (VisionPlusActivity.settings) {
                velKp = debugVelKp
                velKi = debugVelKi
                velKd = debugVelKd

                inputCutoff = debugCutoffFreqInput
                derivCutoff = debugCutoffFreqDeriv
                accelCutoff = debugCutoffFreqAccel

                velFeedforwardK = debugVelFf
                accelFeedforwardK = debugAccelFf
            }

        } else {

            Log.d(logTag, "droneModel=${droneModel}")
            when (droneModel) {

                Model.Spark.displayName -> {
                    velKp = 1.0
                    velKi = 1.0
                    velKd = 0.5

                    // A cutoff of 0.0 switches the matching low-pass filter in update off, because
                    // alpha becomes 1.
                    inputCutoff = 0.0
                    derivCutoff = 0.15
                    accelCutoff = 0.0

                    velFeedforwardK = 1.0
                    accelFeedforwardK = 0.65
                }

                Model.MAVIC_MINI.displayName,
                Model.DJI_MINI_SE.displayName,
                Model.DJI_MINI_2.displayName -> {
                    velKp = 2.0
                    velKi = 1.0
                    velKd = 0.5

                    inputCutoff = 0.1
                    derivCutoff = 0.1
                    accelCutoff = 0.0

                    velFeedforwardK = 1.0
                    accelFeedforwardK = 0.65
                }

                Model.MAVIC_AIR_2.displayName,
                Model.DJI_AIR_2S.displayName -> {
                    velKp = 2.0
                    velKi = 1.0
                    velKd = 0.5

                    inputCutoff = 0.1
                    derivCutoff = 0.1
                    accelCutoff = 0.0

                    velFeedforwardK = 1.0
                    accelFeedforwardK = 0.65
                }
            }
        }

        Log.d(logTag, "using velo kP=$velKp kI=$velKi kD=$velKd / _input_cutoff_freq=$inputCutoff " +
                "_deriv_cutoff_freq=$derivCutoff _accel_cutoff_freq=$accelCutoff")

        Log.d(logTag, "using _vel_feedforward_k=$velFeedforwardK _accel_feedforward_k=$accelFeedforwardK")

        reset()
    }

    /**
     * Clears filter and integrator state and the limit flags; target, feed-forward, maxSpeed and
     * the last outputs keep their values.
     */
    fun reset() {
        accelError = Vector3(0.0, 0.0, 0.0)
        accelIntegrator = Vector3(0.0, 0.0, 0.0)
        accelDerivative = Vector3(0.0, 0.0, 0.0)

        accelTargetFilter = Vector3(0.0, 0.0, 0.0)

        isLimitSpeed = false
        isLimitXy = false
        isLimitZ = false
    }

    /**
     * The stored term is added straight onto velTarget in update; with the Spark gains, velocity
     * (2,0,0) and acceleration (1,0,0) give 2·1.0 + 1·0.65 = (2.65,0,0).
     */
    fun setFeedforward(velocity: Vector3, acceleration: Vector3) {
        accelFeedforward = VectorMath.add(
                VectorMath.scale(velocity, velFeedforwardK), VectorMath.scale(acceleration, accelFeedforwardK))
    }

    /**
     * Only stores the values; update applies them, raising maxSpeed at once but lowering it
     * gradually.
     */
    fun setSpeedLimits(maxSpeedTarget: Double, speedRampRate: Double) {
        this.maxSpeedTarget = maxSpeedTarget
        this.speedRampRate = speedRampRate
    }

    fun setTarget(target: Vector3) {

        this.target = target

        if (FlagHolder.instance.isVerboseLogging()) {
            val t = SystemClock.elapsedRealtimeNanos() / 1e9
            if (t > nextLogTime) {
                val event = VisionPlusActivity.TargetPositionEvent(target.x, target.y, 0)
                Litchi.eventBus.post(event)
                nextLogTime = t + 0.05
            }
        }
    }

    /**
     * Inside distance limit/gain² the output is proportional; beyond it the output grows with the
     * square root of the distance, and both pieces give limit/gain at the cutoff. For example,
     * gain 1 and limit 2 give a cutoff of 2, and an error of length 4 becomes sqrt(2·2·(4−1)) ≈
     * 3.46 instead of 4. A gain of 0 makes the cutoff infinite, so the result is the zero vector.
     */
    fun limitError(error: Vector3, gain: Double, limit: Double): Vector3
    {
        val distance_cutoff: Double = limit / (gain * gain)

        val norm = error.norm()
        if (norm > distance_cutoff) {
            val scaleC: Double = SafeMath.safeSqrt(2.0 * limit * (norm - 0.5 * distance_cutoff))
            return VectorMath.scale(error, scaleC / norm)

        } else {
            return VectorMath.scale(error, gain)
        }
    }

    fun update(dt: Double, droneState: DroneState) {

        // Example: maxSpeed 5, target 3, rate 1 and dt 0.1 give 4.9 this tick, and max() keeps it
        // from dropping below the target.
        if (maxSpeed < maxSpeedTarget) {
            maxSpeed = maxSpeedTarget
        } else if (maxSpeed > maxSpeedTarget) {
            maxSpeed -= speedRampRate * dt
            maxSpeed = max(maxSpeed, maxSpeedTarget)
        }

        posError = VectorMath.subtract(target, droneState.measuredPos)

        // Define velocity target to move to position + feed-forward. Constrain to rate limits using speed limiting
        velTarget = VectorMath.add(limitError(posError, posKp, speedRampRate), accelFeedforward)

        velError = VectorMath.subtract(velTarget, droneState.measuredVel)

        // First-order low-pass with alpha = dt/(dt + 1/(2π·fc)). For dt 0.1 and fc 0.1, 1/(2π·0.1)
        // ≈ 1.59, so alpha ≈ 0.059. A zero cutoff gives alpha 1, and accelError then simply
        // follows velError.
        var alpha = dt / (dt + if (inputCutoff != 0.0) (1.0 / (2.0 * PI * inputCutoff)) else 0.0)
        // temp is this tick's step of the filtered error; it is reused below so the derivative
        // measures that error's change per second.
        val temp: Vector3 = VectorMath.scale(VectorMath.subtract(velError, accelError), alpha)
        accelError = VectorMath.add(accelError, temp)

        alpha = dt / (dt + if (derivCutoff != 0.0) (1.0 / (2.0 * PI * derivCutoff)) else 0.0)
        // The raw derivative temp/dt is smoothed by its own low-pass using derivCutoff.
        accelDerivative = VectorMath.add(accelDerivative,
                VectorMath.scale(VectorMath.subtract(VectorMath.divide(temp, dt), accelDerivative), alpha))

        // Integrator prior to PID filter.
        // "Conditional" integrator - stop it growing in directions that are limited by total acceleration limit or Z velocity limits,
        // or XY velocity limits. This prevents windup.

        // Prior value
        val threeD_accel_limit = accelIntegrator.norm()
        // These magnitudes are taken before this tick's error is added, so the limits below hold
        // the integrator at last tick's size instead of letting it grow.
        val xy_accel_limit = accelIntegrator.horizontalNorm()
        val z_accel_limit = abs(accelIntegrator.z)

        accelIntegrator = VectorMath.add(accelIntegrator, VectorMath.scale(accelError, dt))

        // The flags tested here were set at the end of the previous update from the output limits
        // hit then.
        if (isLimitSpeed) {
            // Constrain total acceleration to its prior magnitude
            accelIntegrator.limitNorm(threeD_accel_limit)

        } else {

            // If Z limited, don't let Z accel grow any more
            val z_accel_new = abs(accelIntegrator.z)
            if (isLimitZ && z_accel_new > z_accel_limit && z_accel_new > 0.0) {
                // Scales Z back to its prior magnitude and keeps its sign; the z_accel_new > 0
                // test keeps the division away from zero.
                val limit_scale: Double = z_accel_limit / z_accel_new
                accelIntegrator.z = accelIntegrator.z * limit_scale
            }

            // If XY velocity/position limited... don't let horizontal accel grow any more
            if (isLimitXy) {
                accelIntegrator.limitHorizontal(xy_accel_limit)
            }
        }

        // Final values
        accelTarget = VectorMath.add(
                VectorMath.add(VectorMath.scale(accelError, velKp), VectorMath.scale(accelIntegrator, velKi)),
                VectorMath.scale(accelDerivative, velKd)
        )

        // With accelCutoff 0.0, as all three model branches set it, alpha is 1 and
        // accelTargetFilter equals accelTarget.
        alpha = dt / (dt + if (accelCutoff != 0.0) (1.0 / (2.0 * PI * accelCutoff)) else 0.0)
        accelTargetFilter = VectorMath.add(
                accelTargetFilter, VectorMath.scale(VectorMath.subtract(accelTarget, accelTargetFilter), alpha)
        )

        // Clamp the vertical component to the throttle limits
        if (accelTargetFilter.z <= -LitchiFlightController.MAX_THROTTLE_DOWN ||
                accelTargetFilter.z >= LitchiFlightController.MAX_THROTTLE_UP) {
            // This flag drives the Z integrator clamp on the next update.
            isLimitZ = true

            accelTargetFilter.z =
                    min(max(-LitchiFlightController.MAX_THROTTLE_DOWN.toDouble(), accelTargetFilter.z),
                            LitchiFlightController.MAX_THROTTLE_UP.toDouble())
        } else {
            isLimitZ = false
        }

        // The horizontal part is capped by MAX_VELOCITY_XY first, then the whole vector by
        // maxSpeed; each Boolean result becomes the flag that holds back the integrator next tick.
        isLimitXy = accelTargetFilter.limitHorizontal(LitchiFlightController.MAX_VELOCITY_XY.toDouble())
        isLimitSpeed = accelTargetFilter.limitNorm(maxSpeed)

        outputX = accelTargetFilter.x
        outputY = accelTargetFilter.y
        outputZ = accelTargetFilter.z

        if (FlagHolder.instance.isVerboseLogging()) {
            Log.d(logTag, "_pos_error=$posError _vel_target=$velTarget _vel_error=$velError")
            Log.d(logTag, "_accel_error=$accelError _accel_derivative=$accelDerivative _accel_integrator=$accelIntegrator")
            Log.d(logTag, "_accel_target=$accelTarget _accel_target_filter=$accelTargetFilter")
            Log.d(logTag, "maxSpeed=$maxSpeed/$maxSpeedTarget _accel_target_filterNorm=${accelTargetFilter.norm()} _limit_speed=$isLimitSpeed _limit_xy=$isLimitXy _limit_z=$isLimitZ")
        }
    }
}

/*
 * Flies one waypoint leg of a mission. onEnter plans the leg as a track made of the second half of
 * the previous corner curve, a straight, and the first half of the next corner curve, and works
 * out cruise, end and braking speeds for it. update runs every tick: it moves a target distance
 * along that track, sends position targets and feed-forward velocity and acceleration to the
 * position controller, steers yaw, drives the gimbal and fires interval photos. isFinished decides
 * when the leg is over and starts the waypoint's actions, which updateActions then runs one at a
 * time. All of these share state in fields, so onEnter must run for a waypoint before update is
 * called for it.
 */
package com.alnetra.visionplus.flightcontroller.controllers

import android.util.Log
import com.alnetra.visionplus.Litchi
import com.alnetra.visionplus.VisionTools
import com.alnetra.visionplus.flightcontroller.FlagHolder
import com.alnetra.visionplus.flightcontroller.LitchiFlightController
import com.alnetra.visionplus.flightcontroller.components.LFCGimbalPitchMode
import com.alnetra.visionplus.flightcontroller.components.LFCHeadingMode
import com.alnetra.visionplus.flightcontroller.components.LFCTurnMode
import com.alnetra.visionplus.flightcontroller.components.LFCWaypointActionStatus
import com.alnetra.visionplus.flightcontroller.components.LFCWaypointActionType
import com.alnetra.visionplus.flightcontroller.components.WaypointComponent
import com.alnetra.visionplus.manager.CameraMgr
import curve.CurveSegment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import app.flight.state.DeviceState
import app.flight.state.DroneState
import app.flight.state.SafeMath
import app.flight.state.Vector3
import app.flight.state.VectorMath
import app.flight.state.WaypointAction2
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * component, auxiliaryA/B/C, mission and the three controllers are not declared here and are used
 * as members of BaseController; component is the waypoint being flown to, auxiliaryA the one the
 * leg starts from.
 */
class LFCWaypointController(
    posController: PositionController,
    attController: DoubleValue,
    gController: GimbalController
) : BaseController(posController, attController, gController)
{
    private val dispatcher = Dispatchers.Default
    /**
     * SupervisorJob keeps one failed camera coroutine from cancelling the others, and the Default
     * dispatcher keeps camera calls off the thread that runs the control tick.
     */
    private val scope = CoroutineScope(SupervisorJob().plus(dispatcher))

    // Tunables
    private val defaultAccel = 1.0



    // State
    private var waypointIndex = -1

    // Debug logging
    private val logTag = "LFC_WP"

    /**
     * Number of consecutive isFinished calls with the drone within 0.5 m of the destination; going
     * out of range resets it to 0, and updateGimbal also reads it.
     */
    private var closingCount: Int = 0

    /**
     * True while the waypoint's action list is running; while it is set, yaw is held and interval
     * photos and gimbal path control are skipped.
     */
    private var actionsActive: Boolean = false
    /**
     * isFinished returns this once the drone has settled, so the leg cannot end while actions are
     * still pending.
     */
    private var actionsComplete = true
    private var actionIndex: Int = 0
    private var actionStatus: LFCWaypointActionStatus = LFCWaypointActionStatus.ActionStarted
    /**
     * Summed dt of the current action, used to force-end a non-Stay action after more than 10.
     */
    private var actionElapsed:Double = 0.0
    private var stayElapsed:Double = 0.0

    /**
     * Runs before the first action and after each action ends, so every action starts in
     * ActionStarted with zero elapsed time; Stay depends on seeing ActionStarted to clear its own
     * timer.
     */
    fun resetActionState() {
        actionStatus = LFCWaypointActionStatus.ActionStarted
        actionElapsed = 0.0
    }

    /**
     * Parameter along currentSegment, where 0.5 is the corner point. onEnter does not reset it,
     * and only the straight branch of update sets it to 0, so a curve handed to the next leg
     * resumes at the parameter where the previous leg stopped.
     */
    private var curveT = 0.0
    private var inCurve = false
    /**
     * Set once the drone's target passes the middle of the end curve; for curved waypoints this
     * alone ends the leg.
     */
    private var curveCompleted = false

    override fun onEnter(droneState: DroneState, deviceState: DeviceState) {
        // With no waypoint, onEnter returns at once and every field keeps the values from the
        // previous leg.
        val waypoint = component as WaypointComponent? ?: return
        val lastWaypoint = auxiliaryA as WaypointComponent?
        val nextWaypoint = auxiliaryB as? WaypointComponent

        waypointIndex = waypoint.index
        distanceTraveled = 0.0
        trackError = Vector3(0.0, 0.0, 0.0)
        isSlowingDown = false

        targetYaw = 0.0
        yawInitialized = false
        closingCount = 0
        gimbalAligned = false

        curveCompleted = false

        photoTimer = 0.0
        photoDistanceLeft = 0.0
        lastPosition = droneState.measuredPos.copy()



        actionsActive = false
        // This is only a starting value: when actions exist, startActions sets it to false before
        // isFinished returns it.
        actionsComplete = waypoint.actions.size == 0 || !waypoint.isFinished

        // A waypoint without a start position begins where the previous waypoint ends or, for the
        // first leg, at the drone's current position.
        if (waypoint.position == null) {
            val start = lastWaypoint?.destinationPos ?: droneState.measuredPos.copy()
            waypoint.position = start
        }

        // A curved previous waypoint hands its end curve over as the start curve of this leg
        if (lastWaypoint != null && lastWaypoint.isCurved) {
            // nextSegment is still the end curve planned by the previous onEnter call, so the same
            // curve is shared when one instance enters successive waypoints.
            prevSegment = nextSegment
        }
        else {
            prevSegment = null
            // With no curve to carry speed across, the planned speed profile for the leg starts
            // from rest.
            currentSpeed = 0.0
        }

        // The corner curve runs from a point cornerRadius back toward the previous waypoint,
        // through this waypoint, to a point cornerRadius toward the next one. A curved waypoint
        // therefore needs both neighbours, and the !! operators throw if either is null.
        if (waypoint.isCurved) {
            nextSegment = CurveSegment(
                Vector3.pointTowards(waypoint.destinationPos, lastWaypoint!!.destinationPos, waypoint.cornerRadius),
                waypoint.destinationPos,
                Vector3.pointTowards(waypoint.destinationPos, nextWaypoint!!.destinationPos, waypoint.cornerRadius)
            )
        }
        else {
            nextSegment = null
        }

        // When a previous curve exists, the straight starts where that curve ends rather than at
        // the waypoint's start position.
        straightStart = prevSegment?.end ?: waypoint.position!!
        val straightEnd = nextSegment?.start ?: waypoint.destinationPos
        val straightDelta = VectorMath.subtract(straightEnd, straightStart)
        val straightLength = straightDelta.length()
        this.L = straightDelta.horizontalLength()
        // A zero-length straight leaves straightUnit as the zero vector, so straight targets stay
        // at straightStart and projections onto it are zero.
        straightUnit = if (straightLength == 0.0)
            straightDelta
        else
            VectorMath.divide(straightDelta, straightLength)

        // Track distances for example lengths: previous curve 6 m, straight 10 m, next curve 4 m
        // give straightStartDist 3, straightEndDist 13 and trackLength 15, because only half of
        // each curve belongs to this leg.
        straightStartDist = (prevSegment?.length ?: 0.0) / 2.0
        straightEndDist = straightStartDist + straightLength
        trackLength = straightEndDist + (nextSegment?.length ?: 0.0) / 2.0

        this.trackAccel = defaultAccel

        // trackMaxSpeed only feeds the leash check in update; trackSpeed is the cruise speed
        // actually commanded.
        this.trackMaxSpeed = computeCurveSpeedLimit(lastWaypoint, waypoint)
        this.trackSpeed = computeSegmentSpeedLimit(lastWaypoint, waypoint)

        if (FlagHolder.instance.isVerboseLogging()) {
            Log.d(logTag, "maxSpd/track_speed="+"%.2fm/s".format(trackSpeed))
        }

        endSpeed = 0.0

        val _nextSegment = nextSegment
        if (_nextSegment != null) {
            // If there is a curve at the end, make sure it is the right speed
            // too

            //Speed limit for the corner:
            val curvature = _nextSegment.getCurvature(0.5)
            // Curvature is taken at the corner point (t = 0.5). Using v = sqrt(a·r), curvature
            // 0.25 gives r = 4 m, and with trackAccel 1 the corner limit is 2 m/s, never below
            // 0.1. A curve with zero curvature sets no limit.
            val maxCurveSpeed = if (curvature > 0.0) {
                val curvatureRadius = 1.0 / curvature
                // v = sqrt(ar)
                val maxCurveSpeed = max(0.1, SafeMath.sqrt(trackAccel * curvatureRadius))
                if (FlagHolder.instance.isVerboseLogging()) {
                    Log.d(logTag, "curvature=${"%.2f".format(curvature)} curvatureRadius=${"%.2f".format(curvatureRadius)} maxCurveSpeed=${"%.2fm/s".format(maxCurveSpeed)}")
                }
                maxCurveSpeed
            } else
                Double.MAX_VALUE

            // Speed limit for the WP
            val nextWpSpeed = computeSegmentSpeedLimit(waypoint, nextWaypoint!!)
            if (FlagHolder.instance.isVerboseLogging()) {
                Log.d(logTag, "nextWpSpeed=${"%.2f".format(nextWpSpeed)}")
            }
            // The end speed is the lowest of the cruise speed, the corner limit and the next leg's
            // limit; without an end curve it stays 0.
            endSpeed = min(trackSpeed, min(maxCurveSpeed, nextWpSpeed))
        }

        slowDownDistance = 0.0

        // slowToNextSpeedDistance adds v²/(2a) for the current and end speeds to the track length,
        // and the max value is trackSpeed²/a. Example: a = 1, start and end speed 0, track 8 m,
        // trackSpeed 5: 8 < 25, so there is no room to reach 5 m/s and still stop.
        if (trackAccel > 0) {
            // First check that we can slow to next speed fast enough
            val slowToNextSpeedDistance =
                (currentSpeed/trackAccel)*(currentSpeed/trackAccel)*trackAccel/2 +
                        trackLength + (endSpeed/trackAccel)*(endSpeed/trackAccel)*trackAccel/2
            val maxSlowToNextSpeedDistance = (trackSpeed/trackAccel)*(trackSpeed/trackAccel)*trackAccel

            // If we can't, lower the track speed to what the distance allows
            if (slowToNextSpeedDistance - maxSlowToNextSpeedDistance < 0 ) {
                // Caps cruise at the peak of a triangular profile, sqrt(a·d); in the example
                // sqrt(8) ≈ 2.83 m/s, and the slow-down distance then works out to (8 − 0)/2 = 4
                // m, half the track.
                trackSpeed = SafeMath.sqrt(trackAccel*slowToNextSpeedDistance)
                endSpeed = min(trackSpeed, endSpeed)
            }

            // Distance needed to slow from track speed to end speed
            slowDownDistance = (trackSpeed.pow(2.0) - endSpeed.pow(2.0)) / (trackAccel * 2)
        }

        // The position controller gets the possibly lowered cruise speed as its limit.
        positionController.setSpeedLimits(trackSpeed, trackAccel)

        if (FlagHolder.instance.isVerboseLogging()) {
            Log.d(logTag, "straightDelta=$straightDelta")
            Log.d(logTag, "straight_unit=${straightUnit})")
            Log.d(logTag, "track_length=${"%.2fm".format(trackLength)}")
            Log.d(logTag, "track_accel=${"%.2fmss".format(trackAccel)}")
            Log.d(logTag, "track_speed=${"%.2fms".format(trackSpeed)}")
            Log.d(logTag, "slow_down_dist=${"%.2fm".format(slowDownDistance)}")
            Log.d(logTag, "current_speed=${"%.2fm/s".format(currentSpeed)} end_speed=${"%.2fm/s".format(endSpeed)}")
            Log.d(logTag, "straight_start_dist=${"%.2fm".format(straightStartDist)} straight_end_dist=${"%.2fm".format(straightEndDist)} endCurveLength=${"%.2fm".format((nextSegment?.length ?: 0.0) / 2.0)}")
        }
    }

    /**
     * A leg with no waypoint counts as finished. Straight waypoints need the drone within 0.5 m
     * for TICK_RATE_HZ consecutive calls; after that the actions are started and the leg waits on
     * actionsComplete.
     */
    override fun isFinished(droneState: DroneState, deviceState: DeviceState): Boolean {
        val waypoint = component as WaypointComponent? ?: return true
        if (waypoint.isCurved) {
            // Curved waypoints never stop at the point; they finish as soon as update passes the
            // corner's midpoint.
            return curveCompleted
        }

        val distanceToGo = droneState.measuredPos.distance(waypoint.destinationPos)
        val isClosing = distanceToGo < 0.5
        if (FlagHolder.instance.isVerboseLogging()) {
            if (isClosing == true && closingCount == 0) {
                Log.d(logTag, "is closing in counter start")
            }
        }
        val closingCounter = if (isClosing) closingCount + 1 else 0
        closingCount = closingCounter
        // Until the counter reaches TICK_RATE_HZ this returns false without touching actions.
        return if (closingCounter >= LitchiFlightController.TICK_RATE_HZ) {
            // Starts actions once; after that actionsActive stays true, so later calls only report
            // progress.
            if (!actionsActive && waypoint.actions.size > 0)
                startActions()
            actionsComplete
        } else false
    }

    private var currentSegment: CurveSegment? = null
    private var prevSegment: CurveSegment? = null
    private var nextSegment: CurveSegment? = null

    /**
     * Divides positionController.scale by the larger of the unit direction's horizontal and
     * vertical parts. For a 45° climb both parts are 0.707, giving about 1.41 × scale. A purely
     * horizontal or vertical leg returns scale unchanged, and a null waypoint returns 0.
     */
    fun computeCurveSpeedLimit(lastWaypoint: WaypointComponent?, waypoint: WaypointComponent?): Double {
        // Limit speed by WP and control limits
        val scale = positionController.scale
        if (waypoint == null)
            return 0.0

        val waypointPosition = waypoint.destinationPos
        val legStart = if (lastWaypoint == null || lastWaypoint.destinationPos == null)
            waypoint.position!!
        else lastWaypoint.destinationPos

        var delta = VectorMath.subtract(waypointPosition, legStart)
        val length = delta.length()
        if (length != 0.0)
            delta = VectorMath.divide(delta, length)

        val LLmagnitude = delta.horizontalLength()
        val vertical = abs(delta.z)

        if (LLmagnitude == 0.0 || vertical == 0.0) {
            // no horizontal or vertical speed limit
            return scale
        }

        // Since delta is a unit vector, this equals scale divided by its largest component.
        return min(scale / vertical, scale / LLmagnitude)
    }

    /**
     * Combines per-axis vehicle limits with the user speed. A leg rising 3 m for 4 m across has
     * unit parts 0.6 vertical and 0.8 horizontal, so the axis limit is min(MAX_THROTTLE_UP/0.6,
     * MAX_VELOCITY_XY/0.8); a descending leg uses MAX_THROTTLE_DOWN instead.
     */
    fun computeSegmentSpeedLimit(lastWaypoint: WaypointComponent?, waypoint: WaypointComponent?): Double {
        // Limit speed by WP and control limits
        if (waypoint == null)
            return 0.0

        val waypointPosition = waypoint.destinationPos
        val legStart = if (lastWaypoint == null || lastWaypoint.destinationPos == null)
            waypoint.position!!
        else lastWaypoint.destinationPos

        var delta = VectorMath.subtract(waypointPosition, legStart)
        val length = delta.length()
        if (length != 0.0)
            delta = VectorMath.divide(delta, length)

        val LLmagnitude = delta.horizontalLength()
        val vertical = abs(delta.z)

        val maxXY = LitchiFlightController.MAX_VELOCITY_XY.toDouble()
        val maxThrottle = if (delta.z < 0.0) LitchiFlightController.MAX_THROTTLE_DOWN.toDouble() else LitchiFlightController.MAX_THROTTLE_UP.toDouble()

        val speedLimit: Double =
            if (vertical == 0.0 && LLmagnitude == 0.0)
                0.0 // avoids division by zero
            else if (vertical == 0.0)
                maxXY // cannot divide by zero
            else if (LLmagnitude == 0.0)
                maxThrottle // cannot divide by zero
            else
                min(maxThrottle / vertical, maxXY / LLmagnitude)

        // A speed limit set on the departing waypoint overrides the mission speed for this leg.
        val userDefinedSpeedLimit = if (lastWaypoint != null &&
            lastWaypoint.isSpeedLimited)
            lastWaypoint.speed
        else mission!!.speed

        // Don't fly faster than the waypoint speed limit
        return min(
            speedLimit,
            if (waypoint.index < 0 || waypoint.stopAtEnd)
                LitchiFlightController.DEFAULT_SPEED
            else
                userDefinedSpeedLimit
        )
    }

    fun getStraightUnit() = straightUnit
    fun getDistanceIntoStraight() = distanceTraveled - straightStartDist
    /**
     * Inside a curve the target is the curve point itself, so its offset from the track start is
     * 0.
     */
    fun getTrackTarget() = if (inCurve) 0.0 else getDistanceIntoStraight()

    fun setPhotoDistanceLeft(value: Double) {
        photoDistanceLeft = value
    }

    fun setPhotoTimer(value: Double) {
        photoTimer = value
    }

    fun setCurrentSpeed(value: Double) {
        currentSpeed = value
    }


    /**
     * Runs once per tick with dt as the step. In order it finds the track section, measures along-
     * and cross-track error, updates speed and distance, publishes targets and feed-forward, then
     * handles yaw, photos, gimbal and actions, and last steps the position controller.
     */
    override fun update(dt: Double, droneState: DroneState, deviceState: DeviceState) {
        val waypoint = component as WaypointComponent? ?: return
        val lastWaypoint = auxiliaryA as WaypointComponent?

        if (distanceTraveled < this.straightStartDist) {
            // Before straightStartDist the target still follows the second half of the previous
            // corner.
            currentSegment = prevSegment
        }
        else if (distanceTraveled < this.straightEndDist) {
            curveT = 0.0
            currentSegment = null
        }
        else {
            currentSegment = nextSegment
        }

        // inCurve selects curve or straight handling in the speed, distance, yaw and leash logic
        // below.
        inCurve = currentSegment != null

        // On the straight, the reference point is the straight's start, so trackPosition is the
        // drone's distance along the straight; on a curve it is the point at curveT.
        var totalTrackTarget = straightStart
        var posVec = straightUnit
        var tangentVec: Vector3? = null

        if (currentSegment != null) {
            totalTrackTarget = currentSegment!!.getPosition(curveT)
            tangentVec = currentSegment!!.getTangent(curveT)
            // The curve tangent is normalised so the projections below measure metres along the
            // path.
            posVec = VectorMath.divide(tangentVec, tangentVec.length())
        }

        // Offset of the drone from the track target
        val currDelta = VectorMath.subtract(droneState.measuredPos, totalTrackTarget)

        // Distance covered along the track direction
        val trackPosition = currDelta.dot(posVec)

        // Subtracting the along-track part leaves the perpendicular offset, which is the
        // cross-track error.
        val trackCoveredPos = VectorMath.multiply(posVec, trackPosition)

        // Remaining error off the track
        trackError = VectorMath.subtract(currDelta, trackCoveredPos)

        val trackErrorHorizontal = trackError.horizontalLength()
        val trackErrorVertical = abs(trackError.z)

        val absTrackMaxSpeed = abs(trackMaxSpeed)

        // The larger of the vertical and horizontal error, scaled by trackMaxSpeed/scale, is the
        // speed used up by being off track.
        val limitedSpeed: Double = maxOf(
            trackMaxSpeed * trackErrorVertical / positionController.scale,
            trackMaxSpeed * trackErrorHorizontal / positionController.scale
        )

        // Example: trackMaxSpeed 5 and limitedSpeed 3 give a leash of sqrt(25 − 9) = 4 m ahead of
        // the drone; at limitedSpeed ≥ 5 the leash shrinks to 0.
        val braking_distance: Double =
            if (limitedSpeed < absTrackMaxSpeed) {
                SafeMath.sqrt(trackMaxSpeed * trackMaxSpeed - limitedSpeed * limitedSpeed) //circle equation to get brake distance based on allowed/commanded speed vs position/speed error
            } else {
                0.0
            }

        // Farthest the target may sit ahead of the drone's projected position.
        val trackDesiredMax = trackPosition + braking_distance

        // If the target is ahead of the leash limit, don't accelerate further
        val limitedCurrentSpeed = getTrackTarget() > trackDesiredMax
        if (limitedCurrentSpeed) {
            if (FlagHolder.instance.isVerboseLogging()) {
                Log.d(logTag, "reached leash limit getTargetTrackDesired=${getTrackTarget()} track_desired_max=$trackDesiredMax")
                Log.d(logTag, "curr_delta=$currDelta track_covered=$trackPosition track_covered_pos=$trackCoveredPos track_error=$trackError")
            }
        }

        ///////// Current speed calculation /////////////

        // Set desired speed based on acceleration
        val targetTrackDesired: Double

        // Speed grows by trackAccel·dt only while the target is within the leash.
        if (!limitedCurrentSpeed) {
            currentSpeed += trackAccel * dt
        }

        // Clamped to [0, trackSpeed], so speed never goes negative or above cruise.
        currentSpeed = Math.max(0.0, Math.min(currentSpeed, trackSpeed))
        targetTrackDesired = currentSpeed

        ///////// Braking calculation /////////////

        // Distance to end of track
        val distanceRemaining = trackLength - distanceTraveled

        // Latches for the rest of the leg; onEnter clears it.
        if (!isSlowingDown && distanceRemaining <= slowDownDistance) {
            isSlowingDown = true
        }

        if (isSlowingDown) {
            // Calculate minimum speed to stop in time and still reach end speed
            val minimums = computeBrakingSpeed(distanceRemaining, trackAccel, endSpeed)
            // computeBrakingSpeed gives the fastest speed that can still slow to endSpeed; for
            // example, 4 m left at a = 1 with endSpeed 2 gives sqrt(4 + 8) ≈ 3.46 m/s.
            currentSpeed = min(targetTrackDesired, minimums);
        }

        ///////// Slow down zone calculations /////////////

        if (false == inCurve) {
            // Only on the straight: the drone's measured velocity along the track direction.
            val drone_speed = droneState.measuredVel.dot(straightUnit)
            // The window is trackAccel/posKp, so with a = 1 and posKp 2 it is 0.5 m/s.
            val vel_window = trackAccel / positionController.posKp
            if (Math.abs(drone_speed) < vel_window) {
                if (FlagHolder.instance.isVerboseLogging()) {
                    Log.d(logTag, "limiting speed in linear velocity zone (pre limit= $currentSpeed)")
                }
                // Keeps the commanded speed within the window around the real speed; at 0.2 m/s
                // that is at most 0.7, so the target cannot run away while the drone is still
                // slow.
                currentSpeed =
                    max(min(currentSpeed, drone_speed+vel_window), drone_speed-vel_window)
            }
        }

        ///////// DistanceTraveled calculation /////////////

        // Add in the distance we've traveled
        if (!limitedCurrentSpeed) {
            // The target moves by this tick's speed, in metres along the whole track.
            distanceTraveled += currentSpeed * dt
            if (!inCurve && getTrackTarget() > trackDesiredMax) {
                if (FlagHolder.instance.isVerboseLogging()) {
                    Log.d(logTag, "decreasing limited speed getTargetTrackDesired=${getTrackTarget()} track_desired_max=$trackDesiredMax".format())
                }
                // If the step went past the leash, the target is set back to the leash point and
                // the speed drops by one step of deceleration, not below 0.
                distanceTraveled = straightStartDist+trackDesiredMax
                currentSpeed -= trackAccel * dt
                if (currentSpeed < 0.0)
                    currentSpeed = 0.0
            }
        }

        // Clamp target we'll publish to vehicle to max track length
        distanceTraveled = max(0.0, min(distanceTraveled, trackLength))
        // Fraction of the track covered, from 0 to 1; it drives heading and gimbal interpolation.
        progress = distanceTraveled / trackLength

        if (currentSegment != null) {
            if (!limitedCurrentSpeed)
                // The curve parameter advances by arc length divided by the tangent's length, an
                // approximate step in t for a distance of currentSpeed·dt.
                curveT += (currentSpeed*dt)/tangentVec!!.length()

            positionController.setTarget(currentSegment!!.getPosition(curveT))
            tangentVec = currentSegment!!.getTangent(curveT)
            posVec = VectorMath.divide(tangentVec, tangentVec.length())
            // Passing t = 0.5 on the end curve ends this leg; the rest of that curve becomes the
            // next leg's start curve.
            if (currentSegment == nextSegment && curveT >= 0.5) {
                curveCompleted = true
            }
        }
        else {
            // Straight target: straightStart plus straightUnit times the distance already covered
            // on the straight.
            val trackIntoStraight = getDistanceIntoStraight()
            val position = VectorMath.multiply(straightUnit, trackIntoStraight)
            positionController.setTarget(VectorMath.add(straightStart, position))
        }

        // Feed-forward acceleration is −trackAccel while braking, +trackAccel otherwise, and 0 at
        // cruise or at rest, both directed along the current path direction.
        var feedForwardAccelSign = 1.0
        if (isSlowingDown == true) {
            feedForwardAccelSign = -1.0
        }
        var feedForwardSpeed = currentSpeed
        var feedForwardAccel = trackAccel * feedForwardAccelSign;
        if (currentSpeed == trackSpeed || currentSpeed == 0.0)
            feedForwardAccel = 0.0;
        val velocityVector = VectorMath.multiply(posVec, feedForwardSpeed)
        val accelerationVector = VectorMath.multiply(posVec, feedForwardAccel)
        positionController.setFeedforward(velocityVector, accelerationVector)

        // Heading rules come from the departing waypoint, so each leg follows the heading chosen
        // on the waypoint it leaves.
        val headingMode = lastWaypoint?.headingMode

        // Waypoints with a negative index use the automatic heading
        val yawModeApplied = when (if (waypoint.index >= 0) headingMode else LFCHeadingMode.Auto) {
            null,
            LFCHeadingMode.Auto -> {
                if (inCurve) {
                    targetYaw = posVec.heading()
                }
                else if ((!yawInitialized)) {
                    // On the straight, yaw is set once per leg: the bearing to the destination if
                    // the horizontal straight is at least 1 m, otherwise the drone keeps its
                    // current yaw.
                    targetYaw =
                        if (L >= 1.0)
                            droneState.measuredPos.bearingTo(waypoint.destinationPos)
                        else
                            droneState.measuredYaw
                    yawInitialized = true
                }
                true
            }
            LFCHeadingMode.Custom,
            LFCHeadingMode.POI -> {
                // The drone faces the departing waypoint's point of interest unless it uses Custom
                // heading, or this waypoint is POI with a different target; in that case the
                // heading is interpolated instead.
                if (lastWaypoint?.headingMode != LFCHeadingMode.Custom && (waypoint.headingMode != LFCHeadingMode.POI || lastWaypoint?.poiTarget == waypoint.poiTarget) ) {
                    targetYaw = droneState.measuredPos.bearingTo(lastWaypoint!!.poiTarget!!)
                } else {
                    val lastHeading = lastWaypoint?.heading ?: droneState.measuredYaw
                    val smallest_delta = VisionTools.angleDifference(lastHeading, waypoint.heading)
                    var turn_dist = smallest_delta

                    // Turn mode can force the long way round: a smallest_delta of −30 with
                    // Clockwise becomes 330, and halfway along the track the target is lastHeading
                    // + 165.
                    if (lastWaypoint?.turnMode == LFCTurnMode.Clockwise && smallest_delta < 0)
                        turn_dist = 360.0 + smallest_delta
                    else if (lastWaypoint?.turnMode == LFCTurnMode.CounterClockwise && smallest_delta > 0)
                        turn_dist = smallest_delta - 360.0

                    // Turn gradually as the track is covered
                    targetYaw = VisionTools.normalizeLongitude(lastHeading + turn_dist * progress)
                }
                true
            }

            // Stick yaw goes straight to the attitude controller, and the yaw loop below is
            // skipped.
            LFCHeadingMode.RemoteController -> {
                attitudeController.value = droneState.rcJoystickData.yaw
                false
            }

            LFCHeadingMode.Initial -> {
                targetYaw = mission!!.initialYaw
                true
            }
        }

        // If executing actions, keep the current yaw
        if (actionsActive) {
            // While actions run, the target equals the measured yaw, so the yaw loop does not turn
            // the drone.
            targetYaw = droneState.measuredYaw
        }

        // Smoothed PD loop: the error is low-passed with weight yawSmoothing, the derivative comes
        // from the smoothed error, and the output is blended with the previous attitude value by
        // yawBlend.
        if (yawModeApplied) {
            yawError = VisionTools.angleDifference(droneState.measuredYaw, targetYaw)
            val previousSmoothedYawError = smoothedYawError
            smoothedYawError = yawSmoothing * previousSmoothedYawError + (1.0 - yawSmoothing) * yawError
            yawIntegral += smoothedYawError * dt
            yawRate = (smoothedYawError - previousSmoothedYawError) / dt
            yawCommand = yawKp * smoothedYawError + yawIntegral * 0.0 + yawKd * yawRate
            attitudeController.value = yawBlend * attitudeController.value +
                    (1.0 - yawBlend) * yawCommand
        }

        // Enhanced telemetry
        if (FlagHolder.instance.isVerboseLogging()) {
            Log.d(logTag, "dt=${dt} targetYaw:${"%.4f".format(targetYaw)}")
            Log.d(logTag, "curveT=${"%.2f".format(curveT)}")
            Log.d(logTag, "current_speed=${"%.2fm/s".format(currentSpeed)} droneSpd=${droneState.measuredVel.length()} track_desired=${"%.3f".format(distanceTraveled)}/${"%.3fm".format(trackLength)} isSlowingDown=$isSlowingDown")
        }

        // Interval photos run only while no actions are active and the departing waypoint is not
        // the last; a time interval set above 0 takes priority over a distance interval.
        if (!actionsActive && (lastWaypoint == null || !lastWaypoint.isLastWaypoint)) {
            // Handle timed shoot photo
            val lastWaypointTimeInterval = lastWaypoint?.shootPhotoTimeInterval ?: 0.0
            if (lastWaypointTimeInterval <= 0.0) {
                // Switch to distance interval
                val lastWaypointDistanceInterval = lastWaypoint?.shootPhotoDistanceInterval ?: 0.0
                if (lastWaypointDistanceInterval > 0.0) {
                    // photoDistanceLeft counts down the distance moved since the previous tick and
                    // restarts at the distance interval after each shot.
                    photoDistanceLeft -= droneState.measuredPos.distance(lastPosition)
                    // A 5 m interval with 0.3 m moved per tick fires on about the 17th tick;
                    // onEnter sets the counter to 0, so a leg with an interval shoots on its first
                    // tick.
                    if (photoDistanceLeft <= 0.0) {
                        this.dispatchShootPhoto()
                        this.photoDistanceLeft = lastWaypoint!!.shootPhotoDistanceInterval
                    }
                    // lastPosition is only refreshed in distance mode, so the first distance step
                    // measures from the position stored in onEnter.
                    lastPosition = droneState.measuredPos
                }
            } else {
                // The timer starts at 0 each leg, so the first photo fires at once and later ones
                // every shootPhotoTimeInterval of summed dt.
                if (photoTimer <= 0.0) {
                    this.dispatchShootPhoto()
                    this.photoTimer = lastWaypoint!!.shootPhotoTimeInterval
                }
                photoTimer -= dt
            }
        }

        // updateActions runs after the yaw and gimbal code, so an active action's writes to the
        // attitude or gimbal controller override the ones made earlier in this tick.
        updateGimbal(dt, droneState, deviceState)
        updateActions(dt, droneState, deviceState)
        positionController.update(dt, droneState)

        if (FlagHolder.instance.isVerboseLogging()) {

            val mission = this.mission
            if (mission != null) {
                val posController = this.positionController
                val attController = this.attitudeController
                val gimbalController = this.gimbalController

                // Logs the waypoint settings, track planning, speed and curve state, yaw loop
                // terms and action progress as one CSV row in US locale, so decimal points do not
                // change with the device language.
                mission.logSample(droneState, posController, attController, gimbalController, String.format(
                    Locale.US,
                    "%d,%d,%.2f,%d,%.2f,%d,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%d,%d,%.3f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%d,%d,%d",
                    waypoint.index,
                    waypoint.pathMode.ordinal,
                    waypoint.cornerRadius,
                    waypoint.headingMode.ordinal,
                    waypoint.heading,
                    waypoint.turnMode.ordinal,

                    this.trackAccel,
                    this.trackSpeed,
                    this.trackMaxSpeed,
                    this.distanceTraveled,
                    this.trackLength,
                    this.trackError.x,
                    this.trackError.y,
                    this.trackError.z,

                    this.currentSpeed,
                    this.endSpeed,
                    if (this.isSlowingDown) 1 else 0,
                    if (this.inCurve) 1 else 0,
                    this.curveT,

                    this.targetYaw,
                    this.yawError,
                    this.smoothedYawError,
                    this.yawIntegral,
                    this.yawRate,
                    this.yawCommand,

                    if (this.actionsActive) 1 else 0,
                    if (this.actionsComplete) 1 else 0,
                    this.actionIndex
                ))
            }
        }
    }


    /**
     * Heading the yaw loop steers toward, in the same units as measuredYaw.
     */
    private var targetYaw = 0.0
    private var yawInitialized = false
    private var progress = 0.0 // fraction of the track covered

    /**
     * Unit direction of the straight, or the zero vector for a zero-length straight.
     */
    private var straightUnit = Vector3(0.0,0.0,0.0)
    private var straightStart = Vector3(0.0,0.0,0.0)

    private var straightStartDist = 0.0
    private var straightEndDist = 0.0

    // Horizontal length of the straight section
    private var L = 0.0

    /**
     * Set once the gimbal has reached the start pitch for Interpolate mode; onEnter clears it for
     * each leg.
     */
    private var gimbalAligned = false

    // Actual distance travelled along the track
    private var distanceTraveled = 0.0

    /**
     * Total track metres: half the previous curve, the straight and half the next curve.
     */
    private var trackLength = 0.0
    private var isSlowingDown = false

    private var trackAccel = 0.0
    private var trackSpeed = 0.0
    /**
     * Speed scale used by the leash, taken from computeCurveSpeedLimit.
     */
    private var trackMaxSpeed = 0.0
    private var currentSpeed = 0.0
    /**
     * Speed the leg should have at its end; 0 unless an end curve exists.
     */
    private var endSpeed = 0.0
    /**
     * Distance before trackLength at which braking begins, (trackSpeed² −
     * endSpeed²)/(2·trackAccel).
     */
    private var slowDownDistance = 0.0

    private var trackError = Vector3(0.0, 0.0, 0.0)

    private var photoTimer = 0.0
    private var photoDistanceLeft = 0.0

    private var lastPosition: Vector3 = Vector3(0.0,0.0,0.0)


    // Yaw control
    private var yawError:Double = 0.0
    private var smoothedYawError:Double = 0.0
    private var yawSmoothing = 0.0
    private var yawBlend = 0.0  // weight of the previous yaw command
    private var yawKp = 0.0
    private var yawKd = 0.0
    private var yawRate:Double = 0.0
    private var yawIntegral:Double = 0.0
    private var yawCommand:Double = 0.0

    /**
     * Returns right away; the shot runs on the scope.
     */
    fun dispatchShootPhoto() {
        scope.launch {
            CameraMgr.shootPhoto({
                    err ->
                // A non-null result resets both photo intervals
                if (err != null) {
                    // Zeroing both counters makes the next update try again at once instead of
                    // waiting a full interval.
                    setPhotoTimer(0.0)
                    setPhotoDistanceLeft(0.0)
                }
            })
        }
    }

    /**
     * Called from isFinished when the drone has settled at the waypoint; it starts the list at the
     * first action.
     */
    fun startActions() {
        actionsComplete = false
        actionsActive = true
        actionIndex = 0
        resetActionState()
    }

    /**
     * Runs the current action for one tick; when it ends, the index moves on, and past the last
     * action actionsComplete is set. Nothing happens unless startActions has run.
     */
    fun updateActions(dt: Double, droneState: DroneState, deviceState: DeviceState) {
        val waypoint = component as WaypointComponent? ?: return

        if (false == actionsActive || actionsComplete) {
            return;
        }

        // startActions is only called when the list is non-empty, and the index is checked against
        // the size after each step, so it stays in range.
        val action: WaypointAction2 = waypoint.actions[actionIndex]
        val actionType: LFCWaypointActionType = action.type
        when (actionType) {

            LFCWaypointActionType.RotateAircraft -> {
                // Rotate the vehicle to the heading passed as the parameter in the action
                attitudeController.value = VisionTools.angleDifference(droneState.measuredYaw, action.param)
                // The yaw difference is written as the attitude value each tick; the action ends
                // once that difference is under 1.
                actionStatus = LFCWaypointActionStatus.ActionInProgress
                // Stays in progress until within 1 of the target, subject to the 10-unit timeout
                // below.
                if (abs(attitudeController.value) < 1.0) {
                    actionStatus = LFCWaypointActionStatus.ActionEnded
                }
            }
            // Ends once the measured gimbal pitch is within 1 of the target.
            LFCWaypointActionType.RotateGimbalPitch -> {
                val gimbalTarget = action.param
                actionStatus = LFCWaypointActionStatus.ActionInProgress
                gimbalController.setAbsoluteAngle(gimbalTarget)
                if (abs(VisionTools.angleDifference(droneState.gimbalState.pitch, gimbalTarget)) < 1.0) {
                    gimbalController.isActive = false
                    actionStatus = LFCWaypointActionStatus.ActionEnded
                }
            }
            LFCWaypointActionType.Zoom -> {
                actionStatus = LFCWaypointActionStatus.ActionEnded
            }
            // The recording call runs on the scope and the action ends without waiting for its
            // result.
            LFCWaypointActionType.StartRecord -> {
                scope.launch {
                    CameraMgr.startRecording(null)
                }
                actionStatus = LFCWaypointActionStatus.ActionEnded
            }
            LFCWaypointActionType.StopRecord -> {
                scope.launch {
                    CameraMgr.stopRecording(null)
                }
                actionStatus = LFCWaypointActionStatus.ActionEnded
            }
            LFCWaypointActionType.ShootPhoto -> {
                this.dispatchShootPhoto()
                actionStatus = LFCWaypointActionStatus.ActionEnded
            }
            // stayElapsed is cleared only on the first tick, when the status is still
            // ActionStarted.
            LFCWaypointActionType.Stay -> {
                if (actionStatus == LFCWaypointActionStatus.ActionStarted) {
                    stayElapsed = 0.0
                }
                stayElapsed += dt
                actionStatus = LFCWaypointActionStatus.ActionInProgress
                // param is divided by 1000 before comparing with summed dt, so 2500 ends after
                // more than 2.5.
                if (stayElapsed > action.param / 1000.0) {
                    actionStatus = LFCWaypointActionStatus.ActionEnded
                }
            }
        }

        actionElapsed += dt
        // Timeout: any action other than Stay still in progress after more than 10 of summed dt is
        // ended, so an unreachable angle cannot block the list.
        if (actionStatus == LFCWaypointActionStatus.ActionInProgress && actionElapsed > 10.0 && action.type != LFCWaypointActionType.Stay)
            actionStatus = LFCWaypointActionStatus.ActionEnded;

        // At most one action ends per tick.
        if (actionStatus == LFCWaypointActionStatus.ActionEnded) {
            resetActionState()
            actionIndex++

        }
        if (actionIndex >= waypoint.actions.size) {
            actionsComplete = true;
        }
    }

    /**
     * Sets gimbal pitch for the leg from the departing waypoint's pitch mode, using this waypoint
     * and the one in auxiliaryC for context.
     */
    fun updateGimbal(dt: Double, droneState: DroneState, deviceState: DeviceState) {
        val waypoint = component as WaypointComponent? ?: return

        val last_wp = auxiliaryA as WaypointComponent?
        val next_wp = auxiliaryC as WaypointComponent?


        var lastGimbalPitchMode = last_wp?.gimbalPitchMode
        val lastPoiTarget = last_wp?.poiTarget
        val currentPoiTarget = waypoint.poiTarget

        // True when the departing waypoint uses POI heading with FocusPOI pitch and the point of
        // interest changes at this waypoint; the leg then interpolates between the two look-at
        // pitches.
        val lastUseFocusPoi = last_wp?.headingMode === LFCHeadingMode.POI && lastGimbalPitchMode === LFCGimbalPitchMode.FocusPOI
                && lastPoiTarget != null && currentPoiTarget != null && !lastPoiTarget.equals(currentPoiTarget)
        var lastOrigGimbal: Double = 0.0
        var originalGimbal: Double = 0.0
        var lastUseInterp = false
        if (lastUseFocusPoi) {
            lastGimbalPitchMode = LFCGimbalPitchMode.Interpolate
            val distG = last_wp!!.destinationPos.horizontalDistance(lastPoiTarget!!)
            // Look-at pitch is −atan(height above the POI / horizontal distance) in degrees,
            // clamped to [−90, 30]; a waypoint 30 m above and 30 m across from its POI gives −45.
            lastOrigGimbal = Math.max(-90.0, Math.min(30.0, Math.toDegrees(Math.atan(
                (last_wp.destinationPos.z - lastPoiTarget.z) / distG)) * -1.0 ))
            val distG2 = waypoint.destinationPos.horizontalDistance(currentPoiTarget!!)
            originalGimbal = Math.max(-90.0, Math.min(30.0, Math.toDegrees(Math.atan(
                    (waypoint.destinationPos.z - currentPoiTarget.z) / distG2)) * -1.0 ))
            lastUseInterp = true
        }

        var useInterp = false
        // Going from Interpolate into a FocusPOI waypoint, the end pitch is the one that looks at
        // this waypoint's POI.
        if (lastGimbalPitchMode == LFCGimbalPitchMode.Interpolate && waypoint.gimbalPitchMode == LFCGimbalPitchMode.FocusPOI
            && currentPoiTarget != null) {
            val distG = waypoint.destinationPos.horizontalDistance(currentPoiTarget)
            originalGimbal = Math.max(-90.0, Math.min(30.0, Math.toDegrees(Math.atan(
                    (waypoint.destinationPos.z - currentPoiTarget.z) / distG)) * -1.0 ))
            useInterp = true
        }


        // Cleared each tick before the mode logic runs.
        gimbalController.isActive = false

        if (actionsActive == false) {
            // After the last waypoint the gimbal is left alone.
            if (last_wp?.isLastWaypoint == true)
                return

            // Uses the pitch mode that may have been switched to Interpolate above.
            when (lastGimbalPitchMode) {
                LFCGimbalPitchMode.FocusPOI -> {
                    val poiTarget = last_wp?.poiTarget
                    if (poiTarget != null) {
                        gimbalController.applyGimbalSpeed(droneState.gimbalState, droneState.measuredPos.horizontalDistance(
                            poiTarget
                        ), droneState.measuredPos.z, poiTarget.z, false, 0.0)

                    }
                }
                LFCGimbalPitchMode.Interpolate -> {
                    // Interpolation runs when this waypoint also interpolates, or when either POI
                    // case above supplied the angles.
                    if (waypoint.gimbalPitchMode == LFCGimbalPitchMode.Interpolate || lastUseInterp || useInterp) {
                        var last_target = if (last_wp != null) last_wp.gimbalPitch else 0.0

                        var this_target = waypoint.gimbalPitch

                        if (lastUseInterp) {
                            last_target = lastOrigGimbal
                            this_target = originalGimbal
                        }
                        if (useInterp) {
                            this_target = originalGimbal
                        }
                        // The gimbal first goes to the start pitch, within 1 degree, unless the
                        // next waypoint controls the gimbal. When Litchi.gimbalTakesAnglesOnly()
                        // holds, it does not wait for this.
                        if (!gimbalAligned) {
                            // Align to the start pitch first unless the next waypoint takes over the gimbal
                            if (next_wp == null || next_wp.gimbalPitchMode == LFCGimbalPitchMode.Manual) {
                                // Commands the start pitch each tick until the measured pitch is
                                // within 1 of it.
                                gimbalController.setAbsoluteAngle(last_target)
                                gimbalAligned = Math.abs(
                                    VisionTools.angleDifference(
                                        droneState.gimbalState.pitch,
                                        last_target
                                    )
                                ) < 1.0

                                if (Litchi.gimbalTakesAnglesOnly())
                                    gimbalAligned = true
                            }
                            else {
                                gimbalAligned = true
                            }
                        }
                        if (gimbalAligned) {
                            if (Litchi.gimbalTakesAnglesOnly()) {
                                // Angle-only gimbals are placed directly at the pitch for the
                                // current progress: start pitch plus the signed difference times
                                // progress.
                                gimbalController.setAbsoluteAngle(
                                    last_target +
                                            VisionTools.signedAngleDiff(
                                                last_target,
                                                this_target
                                            ) * progress
                                )
                            } else {
                                // Pitch speed that reaches the target pitch by the end of the track
                                val originalDelta =
                                    VisionTools.signedAngleDiff(last_target, this_target)
                                // Pitch still to go from the measured pitch to the end pitch.
                                val toGoOriginal = VisionTools.signedAngleDiff(
                                    droneState.gimbalState.pitch,
                                    this_target
                                )
                                val groundSpeed = droneState.measuredVel.length()

                                var trackRemaining = trackLength - distanceTraveled
                                // Rate = pitch to go / time left at current ground speed: −20 to
                                // go with 40 m left at 4 m/s gives −2 per unit of time. Inside the
                                // closing window it keeps moving only while the pitch still to go
                                // has the same sign as the full change, so it stops after passing
                                // the target.
                                val speed = if (groundSpeed > 0 && trackRemaining > 0 && (closingCount == 0 || 0 < originalDelta * toGoOriginal)) {
                                    toGoOriginal / (trackRemaining / groundSpeed)
                                } else {
                                    0.0
                                }
                                gimbalController.setSpeed(speed)
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Until this runs, yawKp and yawKd are 0 and the yaw loop outputs 0; it sets the loop gains
     * and clears the filter state, and onEnter does not call it.
     */
    fun resetState() {
        yawSmoothing = 0.93
        yawBlend = 0.0  // weight of the previous yaw command
        yawKp = 1.0
        yawKd = 0.5
        yawError = 0.0
        smoothedYawError = 0.0
        yawRate = 0.0
        yawIntegral = 0.0
        yawCommand = 0.0
    }

    /**
     * From v² = endVal² + 2·a·d: the highest speed that can still slow to endVal within distance;
     * at or past the end it returns endVal.
     */
    fun computeBrakingSpeed(distance: Double, accel: Double, endVal: Double): Double {
        if (distance<=0)
            return endVal
        return SafeMath.sqrt(endVal.pow(2.0)+accel*2*distance)
    }
}

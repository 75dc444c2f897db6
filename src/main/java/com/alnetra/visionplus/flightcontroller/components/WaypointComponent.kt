package com.alnetra.visionplus.flightcontroller.components

import app.flight.component.FlightComponent
import app.flight.state.Vector3
import app.flight.state.WaypointAction2
import com.alnetra.visionplus.MissionWaypoint
import dji.common.mission.waypoint.WaypointAction

/**
 * Represents a waypoint in a trajectory.
 *
 * @property position The current position of the aircraft
 * @property destinationPos The target position of this waypoint
 * @property pathMode Determines whether to travel in straight lines or curve towards this waypoint
 * @property cornerRadius The radius of the arc to curve towards this waypoint in meters
 * @property isSpeedLimited Whether to regulate the trajectory to achieve a given speed at this waypoint
 * @property headingLimited Whether to regulate the trajectory to achieve a given vehicle heading at this waypoint
 * @property headingMode Determines whether and how to interpolate heading between WPs if headingLimited is true
 * @property poiTarget If headingMode is POI: The current POI to point towards
 * @property heading If headingMode is Initial or Custom: The initial or fixed heading
 * @property turnMode Whether to turn clockwise or counterclockwise
 * @property actions The commands to execute with this waypoint
 * @property shootPhotoTimeInterval Take a photo every X seconds
 * @property shootPhotoDistanceInterval Take a photo every X meters
 * @property isFinished True unless the aircraft curves through this waypoint
 * @property isLastWaypoint Whether this is the last waypoint in the series
 */
class WaypointComponent(position: Vector3?,
                        val destinationPos: Vector3,
                        val pathMode: LFCPathMode = LFCPathMode.StraightLines,
                        cornerRadius: Double? = null,
                        distance: Double? = null,
                        speedLimited: Boolean? = null,
                        speed: Double? = null,
                        headingLimited: Boolean? = null,
                        val headingMode: LFCHeadingMode = LFCHeadingMode.Auto,
                        heading: Double? = null,
                        pointOfInterest: Vector3? = null,
                        gimbalPitchMode: LFCGimbalPitchMode? = null,
                        gimbalPitch: Double? = null,
                        turnMode: LFCTurnMode? = null,
                        waypointActions: List<WaypointAction>? = null,
                        shootPhotoTimeInterval: Double? = null,
                        shootPhotoDistanceInterval: Double? = null,
                        waypointState: MissionWaypoint? = null,
                        val index: Int = -1,
                        val stopAtEnd: Boolean = false,
                        val isLastWaypoint: Boolean = false) : FlightComponent(LFCComponentType.Waypoint) {
    var position = position
    val poiTarget = pointOfInterest // POI coordinate to point towards
    /**
     * An explicit argument wins, then the waypoint's cornerRadiusInMeters, then 0.2 m. The
     * fallback keeps isCurved possible when no radius is given at all.
     */
    val cornerRadius = cornerRadius ?: (waypointState?.waypoint?.cornerRadiusInMeters ?: 0.2f).toDouble()
    val distance = distance ?: 0.0
    /**
     * The waypoint's own speed; 0 leaves the mission's speed.
     */
    val speed = speed ?: waypointState?.customSpeed?.toDouble() ?: 0.0
    /**
     * When speedLimited is not passed, any speed above zero enables speed limiting. Zero
     * disables it.
     */
    val isSpeedLimited = speedLimited ?: (this.speed > 0.0)
    private val headingLimited = headingLimited ?: (this.speed > 0.0)
    val heading = heading ?: waypointState?.waypoint?.heading?.toDouble() ?: 0.0
    /**
     * Both a missing state and an unmatched normalized value end up as Manual.
     */
    val gimbalPitchMode = gimbalPitchMode
        ?: LFCGimbalPitchMode.fromRawValue(waypointState?.gimbalPitchMode ?: 0)
        ?: LFCGimbalPitchMode.Manual
    val gimbalPitch = gimbalPitch ?: waypointState?.waypoint?.gimbalPitch?.toDouble() ?: 0.0
    /**
     * An unmatched normalized turn mode falls back to Clockwise, the same as no state.
     */
    val turnMode = turnMode
        ?: LFCTurnMode.fromRawValue(waypointState?.waypoint?.turnMode?.value() ?: 0)
        ?: LFCTurnMode.Clockwise
    val shootPhotoTimeInterval = shootPhotoTimeInterval ?: waypointState?.waypoint?.shootPhotoTimeInterval?.toDouble() ?: 0.0
    val shootPhotoDistanceInterval = shootPhotoDistanceInterval ?: waypointState?.waypoint?.shootPhotoDistanceInterval?.toDouble() ?: 0.0
    val actions = ArrayList<WaypointAction2>()

    /**
     * A Curved waypoint still flies straight if its radius is 0 or it is a stop or last waypoint.
     */
    val isCurved = pathMode == LFCPathMode.Curved && this.cornerRadius > 0.0 && !stopAtEnd && !isLastWaypoint

    /**
     * isCurved already excludes stopAtEnd and isLastWaypoint, so this equals !isCurved. Every
     * non-curved waypoint counts as finished on arrival.
     */
    val isFinished = if (!isCurved || stopAtEnd || isLastWaypoint) true else false  // whether this waypoint is reached and finished

    init {
        // An explicit action list takes precedence over the waypoint's own list. With neither,
        // actions stays empty. Order is preserved. An action whose normalized type has no
        // LFCWaypointActionType entry throws here.
        for (action in waypointActions ?: waypointState?.waypoint?.waypointActions ?: listOf()) {
            actions.add(WaypointAction2(
                LFCWaypointActionType.fromRawValue(
                    action.actionType.value()
                )!!, action.actionParam))
        }
    }
}

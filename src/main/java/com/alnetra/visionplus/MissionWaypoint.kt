package com.alnetra.visionplus

import com.google.android.gms.maps.model.LatLng
import dji.common.mission.waypoint.Waypoint

/**
 * One waypoint of a mission as the flight controller flies it: the waypoint (position, altitude,
 * heading, turn, gimbal pitch, corner radius, photo intervals, actions), the point of interest
 * the aircraft faces there, if any, its own speed in m/s (0 flies the mission's speed) and its
 * gimbal pitch mode (an LFCGimbalPitchMode raw value).
 */
class MissionWaypoint @JvmOverloads constructor(
    val waypoint: Waypoint,
    val poi: Poi? = null,
    val customSpeed: Float = 0f,
    val gimbalPitchMode: Int = 0
) {
    /** A point of interest: where it is and its altitude in metres. */
    class Poi(val position: LatLng, val altitude: Double)
}

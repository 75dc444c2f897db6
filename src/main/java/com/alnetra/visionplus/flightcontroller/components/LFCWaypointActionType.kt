/*
 * Lists action types by integer code. Code 6 is absent, so Zoom's code 7 differs from its ordinal,
 * and WaypointComponent's !! throws on any unmatched code.
 */
package com.alnetra.visionplus.flightcontroller.components

enum class LFCWaypointActionType(val rawValue: Int) {
    Stay(0),
    ShootPhoto(1),
    StartRecord(2),
    StopRecord(3),
    RotateAircraft(4),
    RotateGimbalPitch(5),
    Zoom(7);

    companion object {
        fun fromRawValue(rawValue: Int): LFCWaypointActionType? {
            for (value in entries) {
                if (value.rawValue == rawValue) return value
            }
            return null
        }
    }

}

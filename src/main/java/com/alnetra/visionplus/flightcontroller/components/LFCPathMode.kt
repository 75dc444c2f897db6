/*
 * Lists path shapes by code. WaypointComponent curves only for Curved with a positive corner
 * radius on a waypoint that is neither the last nor a stop.
 */
package com.alnetra.visionplus.flightcontroller.components

enum class LFCPathMode(val rawValue: Int) {
    StraightLines(0),
    Curved(1);

    companion object {
        fun fromRawValue(rawValue: Int): LFCPathMode? {
            for (value in entries) {
                if (value.rawValue == rawValue) return value
            }
            return null
        }
    }

}

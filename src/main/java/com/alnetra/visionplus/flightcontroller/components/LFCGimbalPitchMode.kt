/*
 * Lists gimbal pitch modes by integer code. WaypointComponent falls back to Manual when
 * fromRawValue finds no match and returns null.
 */
package com.alnetra.visionplus.flightcontroller.components

enum class LFCGimbalPitchMode(val rawValue: Int) {
    Manual(0),
    FocusPOI(1),
    Interpolate(2);

    companion object {
        fun fromRawValue(rawValue: Int): LFCGimbalPitchMode? {
            for (value in entries) {
                if (value.rawValue == rawValue) return value
            }
            return null
        }
    }

}

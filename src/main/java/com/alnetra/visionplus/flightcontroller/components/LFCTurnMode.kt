/*
 * Lists turn directions by integer code. WaypointComponent maps a null result from fromRawValue,
 * such as for code 2, to Clockwise.
 */
package com.alnetra.visionplus.flightcontroller.components

enum class LFCTurnMode(val rawValue: Int) {
    Clockwise(0),
    CounterClockwise(1);

    companion object {
        fun fromRawValue(rawValue: Int): LFCTurnMode? {
            for (value in entries) {
                if (value.rawValue == rawValue) return value
            }
            return null
        }
    }

}

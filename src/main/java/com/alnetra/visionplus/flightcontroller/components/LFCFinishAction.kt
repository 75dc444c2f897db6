/*
 * Lists end-of-mission behaviours by integer code. fromRawValue scans the entries and returns null
 * for a code none of them carries, such as 5.
 */
package com.alnetra.visionplus.flightcontroller.components

enum class LFCFinishAction(val rawValue: Int) {
    NoAction(0),
    GoHome(1),
    AutoLand(2),
    GoFirstWaypoint(3),
    ContinueUntilStop(4);

    companion object {
        fun fromRawValue(rawValue: Int): LFCFinishAction? {
            for (value in entries) {
                if (value.rawValue == rawValue) return value
            }
            return null
        }
    }

}

/*
 * Lists heading modes by integer code. fromRawValue checks each entry in turn and returns null for
 * any code outside 0 to 4.
 */
package com.alnetra.visionplus.flightcontroller.components

enum class LFCHeadingMode(val rawValue: Int) {
    Auto(0),
    Initial(1),
    RemoteController(2),
    Custom(3),
    POI(4);

    companion object {
        fun fromRawValue(rawValue: Int): LFCHeadingMode? {
            for (value in entries) {
                if (value.rawValue == rawValue) return value
            }
            return null
        }
    }

}

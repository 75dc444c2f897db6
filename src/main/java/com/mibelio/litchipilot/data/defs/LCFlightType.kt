/*
 * Maps stored integer codes to flight types; the codes are not consecutive, since ORBIT uses 999.
 */
package com.mibelio.litchipilot.data.defs

enum class LCFlightType(private val rawValue: Int) {

    WAYPOINT(0),
    MAPPING_AREA(1),
    ORBIT(999);

    fun getRawValue(): Int {
        return rawValue
    }

    companion object {

        /**
         * Scans every entry in turn; an unknown code gives null, not an exception.
         */
        fun findByRawValue(rawValue: Int): LCFlightType? {
            for (value in entries) {
                if (value.getRawValue() == rawValue) {
                    return value
                }
            }

            return null
        }

    }

}

/*
 * Unit conversions and coordinate checks that keep no state. Of these, only dpToPx reads device
 * data, through the display metrics.
 */
package com.mibelio.litchipilot.util

import android.content.res.Resources
import android.location.Location
import android.util.TypedValue

object MathUtils {
        private val TAG = "MathUtils"
        private val METERS_TO_FEET = 3.28084

        private fun isValidLatitude(coord: Double): Boolean {
            return coord >= -90.0 && coord <= 90.0
        }

        private fun isValidLongitude(coord: Double): Boolean {
            return coord >= -180.0 && coord <= 180.0
        }

        /**
         * Scales dp by the screen density and truncates the result. For example, 30 dp at density
         * 2.625 gives 78.75, which is returned as 78.
         */
        fun dpToPx(resources: Resources, dp: Float): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                resources.displayMetrics
            ).toInt()
        }

        /**
         * A null location reads as 0,0 and is rejected. A real fix at exactly 0,0 is rejected too,
         * and latitude 91 fails the range check.
         */
        fun isValidLocation(loc: Location?): Boolean {
            val latitude: Double = loc?.latitude ?: 0.0
            val longitude: Double = loc?.longitude ?: 0.0
            return (latitude != 0.0 || longitude != 0.0) && isValidLatitude(latitude) && isValidLongitude(
                longitude
            )
        }

        fun metersToFeet(value: Double): Double {
            return value * METERS_TO_FEET
        }
    }

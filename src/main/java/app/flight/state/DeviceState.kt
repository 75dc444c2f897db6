/*
 * Mutable snapshot of the device's measured position, location, altitude, average speed and
 * course, and flags; deepCopy yields a snapshot whose Location object is not shared with the
 * source.
 */
package app.flight.state

import android.location.Location

data class DeviceState(
    var measuredPos: Vector3 = Vector3(0.0, 0.0, 0.0),
    var location: Location? = null,
    var relativeAltitude: Double = 0.0,
    var averageSpeed: Double = 0.0,
    var averageCourse: Double = 0.0,
    var isTurning: Boolean = false,
    var isTouchLoc: Boolean = false,
    var isLML: Boolean = false
) {
    /** Copies the state with its own Location instance; isLML is reset to false. */
    fun deepCopy(
        measuredPos: Vector3 = this.measuredPos.copy(),
        relativeAltitude: Double = this.relativeAltitude,
        averageSpeed: Double = this.averageSpeed,
        averageCourse: Double = this.averageCourse,
        isTurning: Boolean = this.isTurning,
        isTouchLoc: Boolean = this.isTouchLoc
    ): DeviceState {
        // A new Location is built because the generated copy() would share one mutable Location
        // between both states; the !! is needed since a var property cannot be smart-cast.
        val locationCopy = if (location != null) Location(location!!) else null
        // Arguments are positional, so their order must match the constructor; swapping the
        // same-typed Doubles or Booleans would compile and silently mix up fields.
        return DeviceState(measuredPos, locationCopy, relativeAltitude, averageSpeed, averageCourse, isTurning, isTouchLoc)
    }

    override fun toString(): String =
        "LFCDeviceState(measuredPos=$measuredPos, location=$location, relativeAltitude=$relativeAltitude, " +
            "averageSpeed=$averageSpeed, averageCourse=$averageCourse, isTurning=$isTurning, " +
            "isTouchLoc=$isTouchLoc, isLML=$isLML)"
}

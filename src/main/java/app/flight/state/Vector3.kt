package app.flight.state

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A position, velocity or direction in the flight controller's local frame, in metres (or m/s):
 * x points north, y east and z up, so z is the altitude. Bearings are in degrees, 0 north and 90
 * east, from -180 to 180.
 */
data class Vector3(var x: Double, var y: Double, var z: Double) {
    var altitude: Double
        get() = z
        set(value) {
            z = value
        }

    fun dot(other: Vector3): Double = x * other.x + y * other.y + z * other.z

    fun length(): Double = sqrt(dot(this))

    fun norm(): Double = length()

    fun horizontalLength(): Double = hypot(x, y)

    fun horizontalNorm(): Double = horizontalLength()

    /** Shortens this vector to the limit when it is longer, and tells whether it was. */
    fun limitNorm(limit: Double): Boolean {
        val length = length()
        if (length <= limit || length == 0.0)
            return false
        x *= limit / length
        y *= limit / length
        z *= limit / length
        return true
    }

    /** Shortens the horizontal part to the limit when it is longer, and tells whether it was. */
    fun limitHorizontal(limit: Double): Boolean {
        val length = horizontalLength()
        if (length <= limit || length == 0.0)
            return false
        x *= limit / length
        y *= limit / length
        return true
    }

    fun distance(other: Vector3): Double = VectorMath.subtract(this, other).length()

    fun horizontalDistance(other: Vector3): Double = hypot(other.x - x, other.y - y)

    fun distance2dTo(other: Vector3): Double = horizontalDistance(other)

    fun bearingTo(other: Vector3): Double = Math.toDegrees(atan2(other.y - y, other.x - x))

    /** The bearing this vector points along. */
    fun heading(): Double = Math.toDegrees(atan2(y, x))

    /** The point at the horizontal distance and bearing from this one, at the same altitude. */
    fun pointAt(distance: Double, bearing: Double): Vector3 {
        val rad = Math.toRadians(bearing)
        return Vector3(x + distance * cos(rad), y + distance * sin(rad), z)
    }

    companion object {
        /** The point at the distance from one point toward another. */
        fun pointTowards(from: Vector3, to: Vector3, distance: Double): Vector3 {
            val delta = VectorMath.subtract(to, from)
            val length = delta.length()
            if (length == 0.0)
                return from.copy()
            return VectorMath.add(from, VectorMath.scale(delta, distance / length))
        }

        /** The point of the circle round the centre, of the radius, that lies toward the point. */
        fun pointOnCircle(center: Vector3, point: Vector3, radius: Double): Vector3 =
            center.pointAt(radius, center.bearingTo(point))
    }
}

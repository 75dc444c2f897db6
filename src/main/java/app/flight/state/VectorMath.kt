/*
 * Component-wise helpers for Vector3; each call returns a new Vector3, and Vector3's distance and
 * pointTowards build on subtract, add and scale.
 */
package app.flight.state

/** Vector arithmetic that leaves its operands as they are. */
object VectorMath {
    fun add(a: Vector3, b: Vector3): Vector3 = Vector3(a.x + b.x, a.y + b.y, a.z + b.z)

    fun subtract(a: Vector3, b: Vector3): Vector3 = Vector3(a.x - b.x, a.y - b.y, a.z - b.z)

    fun scale(v: Vector3, factor: Double): Vector3 = Vector3(v.x * factor, v.y * factor, v.z * factor)

    fun multiply(v: Vector3, factor: Double): Vector3 = scale(v, factor)

    /**
     * A zero divisor gives infinite or NaN components rather than an exception, as Double division
     * does.
     */
    fun divide(v: Vector3, divisor: Double): Vector3 = Vector3(v.x / divisor, v.y / divisor, v.z / divisor)
}

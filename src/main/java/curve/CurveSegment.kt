package curve

import app.flight.state.Vector3
import app.flight.state.VectorMath

/**
 * The curve that rounds a corner: a quadratic Bézier from start to end with the corner as its
 * control point. t runs from 0 (start) to 1 (end); the tangent is the derivative by t, so a step
 * of ds along the curve is a step of ds / |tangent| in t.
 */
class CurveSegment(val start: Vector3, val corner: Vector3, val end: Vector3) {
    val length: Double = computeLength()

    fun getPosition(t: Double): Vector3 {
        val u = 1.0 - t
        return VectorMath.add(
            VectorMath.add(VectorMath.scale(start, u * u), VectorMath.scale(corner, 2.0 * u * t)),
            VectorMath.scale(end, t * t)
        )
    }

    fun getTangent(t: Double): Vector3 = VectorMath.add(
        VectorMath.scale(VectorMath.subtract(corner, start), 2.0 * (1.0 - t)),
        VectorMath.scale(VectorMath.subtract(end, corner), 2.0 * t)
    )

    /** 1 / radius of the curve at t; 0 on a straight curve. */
    fun getCurvature(t: Double): Double {
        val d1 = getTangent(t)
        val d2 = VectorMath.scale(
            VectorMath.add(VectorMath.subtract(start, VectorMath.scale(corner, 2.0)), end), 2.0)
        val cross = Vector3(d1.y * d2.z - d1.z * d2.y, d1.z * d2.x - d1.x * d2.z, d1.x * d2.y - d1.y * d2.x)
        val speed = d1.length()
        return if (speed == 0.0) 0.0 else cross.length() / (speed * speed * speed)
    }

    private fun computeLength(): Double {
        var total = 0.0
        var previous = start
        for (i in 1..STEPS) {
            val point = getPosition(i.toDouble() / STEPS)
            total += point.distance(previous)
            previous = point
        }
        return total
    }

    companion object {
        private const val STEPS = 32
    }
}

package app.flight.state

/** Square roots that give 0 for a negative (rounding) argument instead of NaN. */
object SafeMath {
    fun sqrt(value: Double): Double = if (value > 0.0) kotlin.math.sqrt(value) else 0.0

    fun safeSqrt(value: Double): Double = sqrt(value)
}

package app.flight.state

/** A horizontal vector. */
data class Vector2(var x: Double, var y: Double)

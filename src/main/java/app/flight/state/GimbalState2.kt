package app.flight.state

/**
 * The gimbal's attitude in degrees as last reported. rawReading is the pitch as the aircraft
 * reports it, a Float.
 */
data class GimbalState2(
    var pitch: Double = 0.0,
    var yaw: Double = 0.0,
    var roll: Double = 0.0
) {
    val rawReading: Float
        get() = pitch.toFloat()
}

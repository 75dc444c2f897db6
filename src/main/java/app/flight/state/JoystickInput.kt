package app.flight.state

/**
 * The remote controller's sticks scaled to commands: pitch and roll in m/s, throttle in m/s up,
 * yaw in degrees/s.
 */
data class JoystickInput(
    var pitch: Double = 0.0,
    var roll: Double = 0.0,
    var throttle: Double = 0.0,
    var yaw: Double = 0.0
)

/*
 * Holds one pitch, roll, yaw and throttle command with a timestamp, all defaulting to zero.
 */
package app.flight.state

data class ControlCommand(
    var pitch: Float = 0.0f,
    var roll: Float = 0.0f,
    var yaw: Float = 0.0f,
    var throttle: Float = 0.0f,
    var timestamp: Double = 0.0
) {
    /**
     * Prints under the LFCCommand label instead of the class name.
     */
    override fun toString(): String =
        "LFCCommand(pitch=$pitch, roll=$roll, yaw=$yaw, throttle=$throttle, timestamp=$timestamp)"
}

/*
 * Mutable snapshot of the drone: update times, measured position, velocity and yaw, flight and GPS
 * status, drone and home locations, remote-controller inputs and gimbal state. deepCopy builds a
 * new instance with new Location objects and calls copy() on the vector, joystick and gimbal
 * values unless the caller passes replacements; toString gives a one-line dump of every field.
 */
package app.flight.state

import android.location.Location
import dji.common.flightcontroller.FlightMode
import dji.common.flightcontroller.GPSSignalLevel
import dji.common.remotecontroller.HardwareState

data class DroneState(
    var updateTime: Double = 0.0,
    var droneCoordUpdateTime: Double = 0.0,
    var measuredPos: Vector3 = Vector3(0.0, 0.0, 0.0),
    var measuredVel: Vector3 = Vector3(0.0, 0.0, 0.0),
    var measuredYaw: Double = 0.0,
    var isFlying: Boolean = false,
    var flightMode: FlightMode = FlightMode.UNKNOWN,
    var gpsSignalLevel: GPSSignalLevel = GPSSignalLevel.LEVEL_2,
    var droneLocation: Location? = null,
    var homeLocation: Location? = null,

    var rcJoystickData: JoystickInput = JoystickInput(),
    var rcLeftWheel: Int = 0,
    var rcModeSwitch: HardwareState.FlightModeSwitch? = HardwareState.FlightModeSwitch.POSITION_ONE,

    var gimbalState: GimbalState2 = GimbalState2()
) {
    /** Copies the state with its own drone and home Location instances. */
    fun deepCopy(
        updateTime: Double = this.updateTime,
        droneCoordUpdateTime: Double = this.droneCoordUpdateTime,
        measuredPos: Vector3 = this.measuredPos.copy(),
        measuredVel: Vector3 = this.measuredVel.copy(),
        measuredYaw: Double = this.measuredYaw,
        isFlying: Boolean = this.isFlying,
        flightMode: FlightMode = this.flightMode,
        gpsSignalLevel: GPSSignalLevel = this.gpsSignalLevel,
        rcJoystickData: JoystickInput = this.rcJoystickData.copy(),
        rcLeftWheel: Int = this.rcLeftWheel,
        rcModeSwitch: HardwareState.FlightModeSwitch? = this.rcModeSwitch,
        gimbalState: GimbalState2 = this.gimbalState.copy()
    ): DroneState {
        // Locations are not parameters, so both are always taken from this instance; each non-null
        // one gets a new Location through the Android copy constructor, so later setter calls on
        // either state do not reach the other.
        val droneLocationCopy = if (droneLocation != null) Location(droneLocation!!) else null
        val homeLocationCopy = if (homeLocation != null) Location(homeLocation!!) else null
        // Positional arguments must follow the constructor order exactly: updateTime,
        // droneCoordUpdateTime and measuredYaw are all Doubles, so a swap would compile unnoticed.
        return DroneState(
            updateTime, droneCoordUpdateTime, measuredPos, measuredVel, measuredYaw, isFlying, flightMode,
            gpsSignalLevel, droneLocationCopy, homeLocationCopy, rcJoystickData, rcLeftWheel, rcModeSwitch,
            gimbalState
        )
    }

    /**
     * Replaces the generated toString so the dump carries the LFCDroneState label.
     */
    override fun toString(): String =
        "LFCDroneState(updateTime=$updateTime, droneCoordUpdateTime=$droneCoordUpdateTime, " +
            "measuredPos=$measuredPos, measuredVel=$measuredVel, measuredYaw=$measuredYaw, isFlying=$isFlying, " +
            "flightMode=$flightMode, gpsSignalLevel=$gpsSignalLevel, droneLocation=$droneLocation, " +
            "homeLocation=$homeLocation, rcJoystickData=$rcJoystickData, rcLeftWheel=$rcLeftWheel, " +
            "rcModeSwitch=$rcModeSwitch, gimbalState=$gimbalState)"
}

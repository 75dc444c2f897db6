package app.flight.component

import com.alnetra.visionplus.flightcontroller.components.LFCComponentType
import app.flight.state.Vector3

/**
 * Center, angular speed and heading mode stay fixed; radius, gimbal control and subject height
 * are mutable.
 */
class OrbitState(
    val centerPos : Vector3,
    val angularSpeed : Double,
    var radius : Double,
    val headingMode : Int,
    var gimbalControl : Int,
    var subjectHeight : Double
) : FlightComponent(LFCComponentType.Orbit)

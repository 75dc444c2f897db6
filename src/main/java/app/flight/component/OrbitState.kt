package app.flight.component

import com.alnetra.visionplus.flightcontroller.components.LFCComponentType
import app.flight.state.Vector3

/**
 * Center, radius and segment count stay fixed; phase, current segment and angular speed are
 * mutable.
 */
class OrbitState(
    val centerPos : Vector3,
    val radius : Double,
    var phase : Double,
    val segments : Int,
    var currentSegment : Int,
    var angularSpeed : Double
) : FlightComponent(LFCComponentType.Orbit)

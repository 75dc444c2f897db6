package app.flight.state

import com.alnetra.visionplus.flightcontroller.components.LFCWaypointActionType

/** One action at a waypoint, with its parameter (a heading, a pitch, milliseconds...). */
class WaypointAction2(val type: LFCWaypointActionType, param: Int) {
    val param: Double = param.toDouble()
}

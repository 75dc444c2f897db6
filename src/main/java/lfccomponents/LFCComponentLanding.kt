package lfccomponents

import app.flight.component.FlightComponent
import com.alnetra.visionplus.flightcontroller.components.LFCComponentType

/** The mission step that lands the aircraft where it is. */
class LFCComponentLanding : FlightComponent(LFCComponentType.Landing)

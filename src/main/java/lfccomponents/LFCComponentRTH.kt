package lfccomponents

import app.flight.component.FlightComponent
import com.alnetra.visionplus.flightcontroller.components.LFCComponentType

/** The mission step that sends the aircraft home. */
class LFCComponentRTH : FlightComponent(LFCComponentType.RTH)

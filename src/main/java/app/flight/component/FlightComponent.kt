/*
 * Base type that tags each flight component with its LFCComponentType.
 */
package app.flight.component

import com.alnetra.visionplus.flightcontroller.components.LFCComponentType

abstract class FlightComponent(val componentType: LFCComponentType)

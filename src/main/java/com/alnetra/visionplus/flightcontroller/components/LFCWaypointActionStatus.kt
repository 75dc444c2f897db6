/*
 * Lists action progress states. rawValue is private and no code lookup is defined.
 */
package com.alnetra.visionplus.flightcontroller.components

enum class LFCWaypointActionStatus(private val rawValue: Int) {
    ActionStarted(0),
    ActionInProgress(1),
    ActionEnded(2);

    companion object

}

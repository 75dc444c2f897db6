/*
 * Maps three waypoint modes to fixed integer raw values, from 0 to 2.
 */
package com.mibelio.litchipilot.data

enum class WaypointMode(val rawValue: Int) {
    ReadyToFly(0),
    Fly(1),
    Edit(2);

    companion object
}

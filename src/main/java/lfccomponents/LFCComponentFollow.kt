package lfccomponents

import app.flight.component.FlightComponent
import com.alnetra.visionplus.flightcontroller.components.LFCComponentType

/**
 * The follow step and its settings: whether the aircraft moves horizontally with the subject, its
 * distance from the subject and altitude in metres, the bearing it keeps from the subject in
 * degrees (from north, or with headingMode 1 from the subject's course), the heading offset from
 * facing the subject, its top speed in m/s, the subject's height the gimbal aims at when
 * autoGimbal is on, whether the sticks move it round the subject, and whether its altitude follows
 * the subject's.
 */
class LFCComponentFollow(
    val horizontal: Boolean,
    distance: Float,
    altitude: Float,
    angle: Float,
    val headingMode: Int,
    headingOffset: Float,
    speed: Float,
    subjectHeight: Float,
    val autoGimbal: Boolean,
    val rcSticks: Boolean,
    val autoAltitude: Boolean
) : FlightComponent(LFCComponentType.Follow) {
    var distance: Double = distance.toDouble()
    var altitude: Double = altitude.toDouble()
    var angle: Double = angle.toDouble()
    val headingOffset: Double = headingOffset.toDouble()
    val speed: Double = speed.toDouble()
    val subjectHeight: Double = subjectHeight.toDouble()
    val useCourse: Boolean
        get() = headingMode == 1
}

/*
 * Runs a mission engine that flies the aircraft through an ordered list of flight components by
 * sending virtual-stick velocity commands from a dedicated thread at a nominal 25 ticks per
 * second. startOrbit, startFollow and startWaypointMission fill the component list and launch the
 * thread. The loop walks a state machine: fetch remote-controller mappings, take off if needed,
 * enable virtual stick, then each tick hand copies of drone and device state to the current mode
 * controller and send the outputs of the shared position, attitude and gimbal controllers. SDK
 * callbacks write that state under the object's lock. endMission shuts down on a coroutine and
 * posts an "ended" event with a code.
 */
package com.alnetra.visionplus.flightcontroller

import android.location.Location
import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.alnetra.visionplus.Litchi
import com.alnetra.visionplus.LitchiMarker
import com.alnetra.visionplus.MissionWaypoint
import com.alnetra.visionplus.VisionPlusActivity
import com.alnetra.visionplus.VisionTools
import com.alnetra.visionplus.flightcontroller.components.LFCComponentType
import com.alnetra.visionplus.flightcontroller.components.WaypointComponent
import com.alnetra.visionplus.flightcontroller.components.LFCFinishAction
import com.alnetra.visionplus.flightcontroller.components.LFCGimbalPitchMode
import com.alnetra.visionplus.flightcontroller.components.LFCHeadingMode
import com.alnetra.visionplus.flightcontroller.components.LFCPathMode
import com.alnetra.visionplus.flightcontroller.components.LFCWaypointActionType
import com.alnetra.visionplus.flightcontroller.controllers.BaseController
import com.alnetra.visionplus.flightcontroller.controllers.DoubleValue
import com.alnetra.visionplus.flightcontroller.controllers.FollowController
import com.alnetra.visionplus.flightcontroller.controllers.GimbalController
import com.alnetra.visionplus.flightcontroller.controllers.LandingController
import com.alnetra.visionplus.flightcontroller.controllers.LFCWaypointController
import com.alnetra.visionplus.flightcontroller.controllers.OrbitController
import com.alnetra.visionplus.flightcontroller.controllers.PositionController
import com.alnetra.visionplus.flightcontroller.controllers.ReturnHomeMode
import com.alnetra.visionplus.util.IndexedLinkedHashMap
import dji.common.error.DJIError
import dji.common.flightcontroller.FlightControllerState
import dji.common.flightcontroller.FlightMode
import dji.common.flightcontroller.GPSSignalLevel
import dji.common.flightcontroller.RemoteControllerFlightMode
import dji.common.flightcontroller.virtualstick.FlightControlData
import dji.common.flightcontroller.virtualstick.FlightCoordinateSystem
import dji.common.flightcontroller.virtualstick.RollPitchControlMode
import dji.common.flightcontroller.virtualstick.VerticalControlMode
import dji.common.flightcontroller.virtualstick.YawControlMode
import dji.common.gimbal.GimbalState
import dji.common.gimbal.Rotation
import dji.common.gimbal.RotationMode
import dji.common.remotecontroller.AircraftMappingStyle
import dji.common.remotecontroller.HardwareState
import dji.midware.data.model.P3.DataGimbalSpeedControl
import dji.sdk.products.Aircraft
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lfccomponents.LFCComponentFollow
import lfccomponents.LFCComponentLanding
import lfccomponents.LFCComponentRTH
import app.flight.component.FlightComponent
import app.flight.component.OrbitState
import app.flight.state.ControlCommand
import app.flight.state.DeviceState
import app.flight.state.DroneState
import app.flight.state.JoystickInput
import app.flight.state.Vector3
import app.flight.state.WaypointAction2
import lfcmodel.plus
import lfcmodel.times
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.roundToLong
import kotlin.math.sin

/**
 * Holds one mission at a time: every start method calls resetMission first, which drops the
 * components of any earlier mission.
 */
class LitchiFlightController {
    companion object {
        // Mission engine config
        val TICK_RATE_HZ: Int = 25           // runs this many ticks / second

        // FC updates older than this (seconds) end the mission
        private val MAX_FC_DELTA: Double = 3.0

        // update rate (Hz) below which a second counts as lagging
        private val LAG_RATE_LIMIT: Int = 5

        // lagging seconds in a row before the mission ends
        private val LAG_COUNT_LIMIT: Int = 3
        /**
         * Metres per radian for the flat-earth conversions in toLocalPosition and
         * offsetToLocation; one degree of latitude gives 6378137 × π/180 ≈ 111,319 m.
         */
        private val EARTH_RADIUS: Double = 6378137.0
        /**
         * Clamp for pitch and roll in applyControl, and the full-deflection value for the right
         * stick in applyRcSticks.
         */
        val MAX_VELOCITY_XY: Float = 15f
        /**
         * Upper throttle clamp in applyControl; applyRcSticks also uses it to scale the left
         * vertical stick in both directions.
         */
        val MAX_THROTTLE_UP: Float = 4f
        /**
         * Lower throttle clamp in applyControl, applied as -2, so a stick-derived throttle of -4
         * is cut to -2 when sent.
         */
        val MAX_THROTTLE_DOWN: Float = 2f
        /**
         * Yaw-rate clamp in applyControl and full-deflection yaw in applyRcSticks.
         */
        private val MAX_YAW_RATE: Float = 100f
        val LEFT_WHEEL_DEADBAND: Int = 25
        /**
         * Used by startOrbit for both speed values in the mission config.
         */
        val DEFAULT_SPEED: Double = 10.0
    }

    /**
     * Internal so that RcModeCallback and RcStyleCallback log under the same tag.
     */
    internal val tag: String = "LFC"
    /**
     * Ordered mission steps; componentIndex points at the active one and enterStep advances it.
     */
    private val components: MutableList<FlightComponent> = ArrayList()
    /**
     * Written by the mission thread, the SDK callbacks, the shutdown coroutine and pause/resume.
     * The FetchInfoInProgress, TakeOffInProgress and VirtualInProgress states make the loop idle
     * until a callback moves it on.
     */
    private var state: LFCState = LFCState.Ended
    /**
     * Written by onFlightState and onRcState under the lock. The loop works only on per-tick
     * copies, so its extrapolations never leak back.
     */
    private var droneState: DroneState = DroneState()
    /**
     * Written by onLocationUpdate under the lock and read by the loop through copyDeviceState.
     */
    private var deviceState: DeviceState = DeviceState()
    private var aircraft: Aircraft? = null
    /**
     * STYLE_2 stays in force when no remote controller is present or the style fetch returns null.
     */
    private var rcMappingStyle: AircraftMappingStyle = AircraftMappingStyle.STYLE_2
    /**
     * Indexed by the mode-switch value each InMission tick. While it is null, the mode-switch
     * check is skipped.
     */
    var rcFlightModeMapping: Array<RemoteControllerFlightMode>? = null
    /**
     * The mode that the switch position must map to during a mission; RcModeCallback sets it.
     */
    private var rcFlightMode: RemoteControllerFlightMode = RemoteControllerFlightMode.P
    private var localOrigin: Location = Location("localOrigin")
    private var originSet: Boolean = false
    /**
     * cos(origin latitude), floored at 0.01; it stays 0.0 until setOrigin runs.
     */
    private var longitudeScale: Double = 0.0
    /**
     * Non-null means a mission is running. The loop exits on its next pass once this is cleared or
     * the thread is interrupted.
     */
    var missionThread: Thread? = null
    /**
     * The position, attitude and gimbal controllers are shared by every mode controller. The loop
     * reads their outputs after the active controller's update.
     */
    private val positionController: PositionController = PositionController()
    private val attitudeController: DoubleValue = DoubleValue()
    private val gimbalController: GimbalController = GimbalController()
    private val waypointController: LFCWaypointController =
        LFCWaypointController(positionController, attitudeController, gimbalController)
    private var componentIndex: Int = 0
    /**
     * Chosen by enterStep from the type of the current component.
     */
    var currentController: BaseController? = null
        private set
    private val orbitController: OrbitController =
        OrbitController(positionController, attitudeController, gimbalController)
    private val followController: FollowController =
        FollowController(positionController, attitudeController, gimbalController)
    private val rthController: ReturnHomeMode =
        ReturnHomeMode(positionController, attitudeController, gimbalController)
    private val landingController: LandingController =
        LandingController(positionController, attitudeController, gimbalController)
    /**
     * Ticks counted since the takeoff command; 100 ticks is 4 seconds at 25 Hz.
     */
    private var takeOffTicks: Int = 0
    /**
     * Consecutive ticks not in JOYSTICK flight mode; above 75 ticks (3 s) the mission ends.
     */
    private var badFlightModeCounter: Int = 0
    /**
     * Exponential moving average of the tick interval in seconds, smoothing factor 0.15.
     */
    private var averageUpdateTime: Double = 0.0
    private var lastUpdateTime: Double = 0.0
    /**
     * Consecutive one-second windows whose average interval exceeded 0.2 s.
     */
    private var lagCounter: Int = 0
    private var lagWindowEnd: Double = 0.0
    /**
     * Set only after a successful send, stamped at completion time. Used to extrapolate yaw for
     * 0.25 s.
     */
    private var lastSentControl: ControlCommand? = null
    private var stepCallback: ((FlightComponent) -> Unit)? = null
    /**
     * Replaced by each start method; endMission calls its stopLogging.
     */
    var missionConfig: MissionLogger = MissionLogger(LFCFinishAction.NoAction, 0.0, 0.0, 0.0)
        private set
    /**
     * Verbose-only diagnostics: signed position-error lengths during waypoint steps.
     */
    private val distanceSamples: MutableList<Double> = ArrayList()
    /**
     * The active waypoint component's index minus 1, or -1 when the step is not a waypoint or the
     * mission just completed.
     */
    var waypointIndex: Int = -1
    /**
     * Despite its name, the loop fills it with signed velocity-error lengths, in verbose mode
     * only.
     */
    val headingSamples: MutableList<Double> = ArrayList()
    val isRunning: Boolean
        get() = missionThread != null
    val isPaused: Boolean
        get() = isRunning && state == LFCState.Paused
    /**
     * Passed to positionController.configure when a mission thread starts.
     */
    val modelName: String
        get() = aircraft?.model?.displayName ?: "Unknown"

    /**
     * Custom becomes POI only when the waypoint has a POI; e.g. (POI set, Custom) → POI, while
     * (POI set, Auto) → Auto.
     */
    fun resolveHeadingMode(wp: MissionWaypoint, missionHeadingMode: LFCHeadingMode): LFCHeadingMode =
        if (wp.poi != null && missionHeadingMode == LFCHeadingMode.Custom) LFCHeadingMode.POI else missionHeadingMode

    /**
     * Does not stop a running thread or reset controllers; startMissionThread resets the waypoint
     * controller.
     */
    private fun resetMission() {
        components.clear()
        state = LFCState.ReadyToStart
        distanceSamples.clear()
        headingSamples.clear()
    }

    /**
     * Shares the object lock with the state callbacks, so a copy never mixes fields from two
     * updates.
     */
    @Synchronized
    private fun copyDeviceState(): DeviceState = deviceState.deepCopy()

    @Synchronized
    private fun copyDroneState(): DroneState = droneState.deepCopy()

    /**
     * Posts "started" before the thread exists, then configures the position controller for the
     * current model.
     */
    private fun startMissionThread() {
        Litchi.getEventBus().post(VisionPlusActivity.LFCEvent("started", 0))
        positionController.configure(modelName)
        waypointController.resetState()
        // 1 / 25 × 1000 = 40 ms. The real tick period is this sleep plus the work done in the
        // tick.
        val sleepMillis: Long = (1.0 / TICK_RATE_HZ * 1000.0).roundToLong()
        // The loop stops when it finds no missionThread, so the thread starts only once it is set.
        this.missionThread = thread(start = false, name = "lfc_thread", priority = 10) { missionLoop(sleepMillis) }
        missionThread?.start()
    }

    /**
     * Each pass: check for exit, require aircraft and flight controller, take state copies, run
     * one state step, sleep.
     */
    private fun missionLoop(sleepMillis: Long) {
        while (true) {
            val thread = missionThread ?: break
            if (thread.isInterrupted)
                break
            // A missing aircraft or flight controller passes 3 to endMission and leaves the loop
            // at once, without waiting for the shutdown coroutine.
            val drone = aircraft
            if (drone == null) {
                Log.d(tag, "drone is nil")
                endMission(3)
                break
            }
            // A null remote controller skips the style fetch and disables the mode-switch check in
            // InMission.
            val remoteController = drone.remoteController
            val hasRemoteController = remoteController != null
            val flightController = drone.flightController
            if (flightController == null) {
                Log.d(tag, "fc is nil")
                endMission(3)
                break
            }
            // Fresh copies every tick, so extrapolation below starts from the latest callback data
            // each time.
            val dState = copyDroneState()
            val devState = copyDeviceState()
            when (state) {
                LFCState.ReadyToStart -> {
                    if (remoteController == null) {
                        Log.d(tag, "rc nil, skip to rc fmode mapping")
                        state = LFCState.GetRCFlightModeMapping
                    } else {
                        Log.d(tag, "getting rc style mapping")
                        // The state changes before the async request, so later ticks do not issue
                        // it again; RcStyleCallback picks the next state.
                        state = LFCState.FetchInfoInProgress
                        remoteController.getAircraftMappingStyle(RcStyleCallback(this))
                    }
                }
                LFCState.GetRCFlightModeMapping -> {
                    Log.d(tag, "getting rc fmode mapping")
                    state = LFCState.FetchInfoInProgress
                    flightController.getRCSwitchFlightModeMapping(RcModeCallback(this))
                }
                // An aircraft already flying skips takeoff and goes straight to enabling virtual
                // stick.
                LFCState.TakeOff -> {
                    if (dState.isFlying) {
                        state = LFCState.VirtualStick
                    } else {
                        Log.d(tag, "taking off...")
                        takeOffTicks = 0
                        state = LFCState.TakeOffInProgress
                        // Only a failure is handled here, passing 5 to endMission; progress is
                        // watched in TakeOffInProgress.
                        flightController.startTakeoff { error ->
                            if (error != null) {
                                Log.d(tag, "failed to takeoff: ${error.description}")
                                endMission(5)
                            }
                        }
                    }
                }
                LFCState.TakeOffInProgress -> {
                    // The loop stays here while the aircraft reports flying in AUTO_TAKEOFF mode.
                    // It fails only if the aircraft is still not flying after 100 ticks.
                    takeOffTicks++
                    if (dState.isFlying && dState.flightMode != FlightMode.AUTO_TAKEOFF) {
                        Log.d(tag, "take off finished")
                        state = LFCState.VirtualStick
                    } else if (takeOffTicks > TICK_RATE_HZ * 4 && !dState.isFlying) {
                        Log.d(tag, "take off appears to have failed")
                        endMission(6)
                    }
                }
                LFCState.VirtualStick -> {
                    Log.d(tag, "enabling virtual stick")
                    state = LFCState.VirtualInProgress
                    // The enable callback receives this tick's state copies and uses them to start
                    // the first step.
                    setVirtualStickEnabled(true) { onVirtualStickEnabled(dState, devState, it) }
                }
                LFCState.InMission -> {
                    badFlightModeCounter = if (dState.flightMode == FlightMode.JOYSTICK) 0 else badFlightModeCounter + 1
                    // 0 means continue. Each later failing check overwrites the code, so if
                    // several fail, the last one assigned is reported.
                    var error = 0
                    if (badFlightModeCounter > TICK_RATE_HZ * 3) {
                        Log.d(tag, "err 1: fMode=${dState.flightMode.value()} badFlightModeCounter=$badFlightModeCounter")
                        error = 1
                    }
                    val mapping = rcFlightModeMapping
                    val modeSwitch = dState.rcModeSwitch
                    if (hasRemoteController && mapping != null && modeSwitch != null) {
                        // A switch value past the end of the mapping is ignored; otherwise it must
                        // map to rcFlightMode, or the code is 10.
                        if (modeSwitch.value() < mapping.size && mapping[modeSwitch.value()] != rcFlightMode) {
                            Log.d(tag, "err 10: droneState.rcModeSwitch=${dState.rcModeSwitch}")
                            error = 10
                        }
                    }
                    when (dState.gpsSignalLevel) {
                        GPSSignalLevel.LEVEL_0, GPSSignalLevel.LEVEL_1, GPSSignalLevel.NONE -> error = 9
                        else -> {}
                    }
                    if (FlagHolder.instance.isVerboseLogging)
                        Log.d(tag, "*********************************** FC UPDATE START ***********************************")
                    // Seconds since boot, the same clock as updateTime and droneCoordUpdateTime.
                    val now = SystemClock.elapsedRealtimeNanos() / 1e9
                    // Age of the last flight-state callback, clamped at 0. Above 3 s the mission
                    // ends with 8, e.g. when callbacks stop because the aircraft location is null.
                    val deltaFCUpdate = max(0.0, now - dState.updateTime)
                    if (deltaFCUpdate > MAX_FC_DELTA)
                        error = 8
                    // droneCoordUpdateTime moves only when latitude or longitude change. For
                    // example, a velocity of (2,0,0) with a coordinate age of 0.2 s shifts
                    // measuredPos by 0.4 m in x.
                    val deltaCoordUpdate = max(0.0, now - dState.droneCoordUpdateTime)
                    if (FlagHolder.instance.isVerboseLogging)
                        Log.d(
                            tag, "deltaFCUpdate=$deltaFCUpdate deltaCoordUpdate=$deltaCoordUpdate" +
                                " droneGPSPos: lat ${dState.droneLocation!!.latitude}" +
                                " lng ${dState.droneLocation!!.longitude}" +
                                " measuredVel: ${dState.measuredVel} measuredPos=${dState.measuredPos}" +
                                " measuredYaw=${dState.measuredYaw}"
                        )
                    // extrapolate the position to now using the measured velocity
                    dState.measuredPos = dState.measuredPos + dState.measuredVel * deltaCoordUpdate
                    if (FlagHolder.instance.isVerboseLogging)
                        Log.d(tag, "measuredPos adjusted to: ${dState.measuredPos}")
                    // Without any sent command the timestamp reads as 0.0, so the test fails and
                    // yaw is left as measured.
                    if (now - (lastSentControl?.timestamp ?: 0.0) < 0.25) {
                        // extrapolate the yaw using the last yaw rate sent
                        val previousYaw = dState.measuredYaw
                        // Adds the last sent yaw rate times the flight-state age. For example,
                        // rate 20 with age 0.1 adds 2 to the measured yaw.
                        dState.measuredYaw =
                            VisionTools.normalizeLongitude((lastSentControl?.yaw ?: 0f).toDouble() * deltaFCUpdate + previousYaw)
                        if (FlagHolder.instance.isVerboseLogging)
                            Log.d(
                                tag, "measuredYaw adjusted to: ${dState.measuredYaw}" +
                                    " (yaw: ${(lastSentControl?.yaw ?: 0f).toDouble()}" +
                                    " calc: ${(lastSentControl?.yaw ?: 0f).toDouble() * deltaFCUpdate}" +
                                    " calc2: ${previousYaw + (lastSentControl?.yaw ?: 0f).toDouble() * deltaFCUpdate})"
                            )
                    }
                    // The first InMission tick measures from the baseline set in
                    // onVirtualStickEnabled. Paused keeps the baseline current, so resuming does
                    // not produce a long dt.
                    val dt = now - lastUpdateTime
                    lastUpdateTime = now
                    // For example, an average of 0.04 and dt of 0.1 gives 0.04 + 0.06 × 0.15 =
                    // 0.049.
                    averageUpdateTime += (dt - averageUpdateTime) * 0.15
                    if (FlagHolder.instance.isVerboseLogging)
                        Log.d(tag, "averageUpdateTime: $averageUpdateTime")
                    // Checked once per one-second window. An average above 1/5 = 0.2 s counts a
                    // lagging window; three in a row give 2, and one good window resets the count.
                    if (now > lagWindowEnd) {
                        lagWindowEnd = now + 1.0
                        if (averageUpdateTime > 1.0 / LAG_RATE_LIMIT) {
                            if (++lagCounter >= LAG_COUNT_LIMIT)
                                error = 2
                        } else {
                            lagCounter = 0
                        }
                        if (FlagHolder.instance.isVerboseLogging)
                            Log.d(tag, "lagCounter=$lagCounter")
                    }
                    val deviceLocation = devState.location
                    // Touch-placed device locations are used as they are; other device fixes are
                    // pushed forward along the averaged course.
                    if (deviceLocation != null && !devState.isTouchLoc) {
                        // extrapolate the device position from its speed and heading
                        val age = max(0.0, min(now - deviceLocation.elapsedRealtimeNanos / 1e9, 2.0))
                        val headingRad = Math.toRadians(devState.averageCourse)
                        val velocity = Vector3(devState.averageSpeed * cos(headingRad), devState.averageSpeed * sin(headingRad), 0.0)
                        devState.measuredPos = devState.measuredPos + velocity * age
                    }
                    currentController!!.update(dt, dState, devState)
                    var missionDone = false
                    // When the last component finishes, -2 ends the mission through the same path
                    // as failures; otherwise the next component is started on this tick.
                    if (currentController!!.isFinished(dState, devState)) {
                        Log.d(tag, "component finished, next")
                        if (componentIndex + 1 >= components.size) {
                            error = -2
                            missionDone = true
                        } else {
                            enterStep(componentIndex + 1, dState, devState)
                        }
                    }
                    waypointIndex = if (!missionDone && components[componentIndex] is WaypointComponent)
                        (components[componentIndex] as WaypointComponent).index - 1
                    else
                        -1
                    // On any code, including -2 for completion, no command is sent this tick and
                    // shutdown starts.
                    if (error != 0) {
                        Log.d(tag, "mission finished")
                        endMission(error)
                    } else {
                        applyControl(
                            ControlCommand(
                                positionController.outputY.toFloat(), positionController.outputX.toFloat(),
                                attitudeController.value.toFloat(), positionController.outputZ.toFloat()
                            )
                        )
                        // Gimbal commands go out only while the current step has activated the
                        // gimbal controller.
                        if (gimbalController.isActive)
                            rotateGimbal(gimbalController.pitch, gimbalController.yaw, gimbalController.roll, gimbalController.rotationMode)
                        // Called on the mission thread after each tick that sent a command.
                        stepCallback?.invoke(components[componentIndex])
                        // The cast holds because enterStep assigns waypointController to every
                        // Waypoint component. The sign is negative when the error points along the
                        // straight-line direction.
                        if (FlagHolder.instance.isVerboseLogging && components[componentIndex].componentType == LFCComponentType.Waypoint) {
                            val wpController = currentController as LFCWaypointController
                            distanceSamples.add(
                                (if (positionController.posError.dot(wpController.getStraightUnit()) > 0.0) -1.0 else 1.0) *
                                    positionController.posError.length()
                            )
                            headingSamples.add(
                                (if (positionController.velError.dot(wpController.getStraightUnit()) > 0.0) -1.0 else 1.0) *
                                    positionController.velError.length()
                            )
                        }
                    }
                }
                // Holds position by zeroing waypoint speed and resetting the position controller
                // each tick. It sends no stick data, and lag counters are untouched.
                LFCState.Paused -> {
                    lastUpdateTime = SystemClock.elapsedRealtimeNanos() / 1e9
                    waypointController.setCurrentSpeed(0.0)
                    positionController.reset()
                }
                // Repeats zero sticks every tick until the shutdown coroutine interrupts the
                // thread.
                LFCState.Ending -> stopVirtualSticks()
                else -> {}
            }
            // Restoring the interrupt flag makes the next pass exit at the isInterrupted check.
            try {
                Thread.sleep(sleepMillis)
            } catch (ex: InterruptedException) {
                Log.d(tag, ex.stackTraceToString())
                Thread.currentThread().interrupt()
            }
        }
        Log.d(tag, "exit mission thread")
    }

    /**
     * Builds an optional climb, an approach, an optional descent, then the orbit. With direction
     * == 1 the sign of angularSpeed is flipped. startPoint selects the start point through
     * computeOrbitPoint.
     */
    fun startOrbit(
        centerCoord: Location,
        altitude: Double,
        radius: Double,
        angularSpeed: Double,
        startPoint: Int,
        headingMode: Int,
        direction: Int,
        gimbalControl: Boolean,
        subjectHeight: Float
    ) {
        // Any previous components are discarded, so this must not be called expecting to extend a
        // running mission.
        resetMission()
        val dState = copyDroneState()
        // The drone's yaw at the moment of the call is stored with the mission config.
        missionConfig = MissionLogger(LFCFinishAction.NoAction, DEFAULT_SPEED, DEFAULT_SPEED, dState.measuredYaw)
        val dronePos = dState.measuredPos
        val centerPos = Vector3(0.0, 0.0, 0.0)
        // The centre's local z is taken from altitude.
        toLocalPosition(centerCoord, altitude, centerPos)
        Log.d(tag, "dronePos is $dronePos / centerPos is $centerPos")
        // For start point 4, this reads the drone position at the time of the call.
        val orbitStart = computeOrbitPoint(startPoint, centerPos, radius)
        // On the ground, the whole centre altitude counts as climb. For example, flying at 30 with
        // centre 50 gives +20 (climb first), while centre 20 gives -10 (descend at the start
        // point).
        val altDiff = if (dState.isFlying) centerPos.z - dronePos.z else centerPos.z
        val approachTarget: Vector3
        val climbPos: Vector3?
        if (altDiff > 0.0) {
            // climb first, then fly to the orbit start
            climbPos = Vector3(dronePos.x, dronePos.y, centerPos.z)
            components.add(WaypointComponent(null, climbPos))
            approachTarget = orbitStart
        } else if (altDiff < 0.0) {
            // fly to the orbit start at the current altitude, then descend
            approachTarget = Vector3(orbitStart.x, orbitStart.y, dronePos.z)
            climbPos = null
        } else {
            approachTarget = orbitStart
            climbPos = null
        }
        // Component lists: climb gives [climb, approach, orbit]; descent gives [approach at
        // current altitude, descent, orbit]; equal altitude gives [approach, orbit].
        components.add(WaypointComponent(climbPos, approachTarget))
        if (altDiff < 0.0)
            components.add(WaypointComponent(approachTarget, orbitStart))
        // gimbalControl is passed as 1 or 0.
        components.add(
            OrbitState(
                centerPos, (if (direction == 1) -1.0 else 1.0) * angularSpeed, radius,
                headingMode, if (gimbalControl) 1 else 0, subjectHeight.toDouble()
            )
        )
        Log.d(tag, "starting orbit")
        startMissionThread()
    }

    /**
     * The mission is a single follow component built from settings by setHomeWaypoint.
     */
    fun startFollow() {
        resetMission()
        setHomeWaypoint()
        // Feeding the stored fix back through onLocationUpdate refreshes the device's local
        // position. The averages are then zeroed, so following starts with no extrapolated motion.
        deviceState.location?.let { onLocationUpdate(it) }
        deviceState.averageCourse = 0.0
        deviceState.averageSpeed = 0.0
        Log.d(tag, "start follow")
        startMissionThread()
    }

    /**
     * mode is the list position before the first waypoint to fly: firstIndex = mode + 1.
     */
    fun startWaypointMission(wps: IndexedLinkedHashMap<LitchiMarker, MissionWaypoint>, mode: Int) {
        resetMission()
        val dState = copyDroneState()
        val pathMode = LFCPathMode.fromRawValue(VisionPlusActivity.settings.gsPathMode)!!
        val headingMode = LFCHeadingMode.fromRawValue(VisionPlusActivity.settings.gsHeadingMode)!!
        // Speed is clamped to 0..15 and RC speed to 2..15, and the larger becomes the maximum. For
        // example, speed 12 with RC speed 8 gives a maximum of 12.
        val speed = max(0.0, min(15.0, VisionPlusActivity.settings.gsHorizontalSpeed.toDouble()))
        val maxSpeed = max(2.0, min(15.0, VisionPlusActivity.settings.gsRcSpeed.toDouble()))
        val missionMaxSpeed = if (speed > maxSpeed) speed else maxSpeed
        val finishAction = LFCFinishAction.fromRawValue(VisionPlusActivity.settings.gsFinishAction)!!
        missionConfig = MissionLogger(finishAction, speed, missionMaxSpeed, dState.measuredYaw, true)
        val dronePos = dState.measuredPos
        val firstIndex = mode + 1
        val firstWp = wps.getValueByIndex(firstIndex)!!
        val firstAltitude = firstWp.waypoint.altitude.toDouble()
        val wpPos = getWaypointLocalPosition(firstWp)
        val poiPos = getPoiLocalPosition(firstWp)
        // Same rule as startOrbit: on the ground the full first-waypoint altitude counts as a
        // climb.
        val altDiff = if (dState.isFlying) firstAltitude - dronePos.z else firstAltitude
        val climbFirst = altDiff > 0.0
        // when lower than now, fly there at the current altitude and descend afterwards
        val descendAtWaypoint = altDiff < 0.0
        val firstTarget: Vector3
        if (climbFirst) {
            components.add(WaypointComponent(null, Vector3(dronePos.x, dronePos.y, firstAltitude)))
            firstTarget = wpPos
        } else if (descendAtWaypoint) {
            firstTarget = Vector3(wpPos.x, wpPos.y, dronePos.z)
        } else {
            firstTarget = wpPos
        }
        // Approach legs are always straight lines, whatever path mode the mission uses.
        val approachPathMode = LFCPathMode.StraightLines
        // When descending afterwards, this leg is a transit: manual gimbal pitch, no actions or
        // photo intervals, and index -1. The real waypoint behaviour moves to the descent leg.
        components.add(
            WaypointComponent(
                null, firstTarget,
                pathMode = approachPathMode,
                headingMode = resolveHeadingMode(firstWp, headingMode),
                pointOfInterest = poiPos,
                gimbalPitchMode = if (descendAtWaypoint) LFCGimbalPitchMode.Manual else null,
                waypointActions = if (descendAtWaypoint) ArrayList() else firstWp.waypoint.waypointActions,
                shootPhotoTimeInterval = if (descendAtWaypoint) 0.0 else firstWp.waypoint.shootPhotoTimeInterval.toDouble(),
                shootPhotoDistanceInterval = if (!descendAtWaypoint) firstWp.waypoint.shootPhotoDistanceInterval.toDouble() else 0.0,
                waypointState = firstWp,
                index = if (descendAtWaypoint) -1 else firstIndex
            )
        )
        // This leg drops vertically onto the first waypoint and carries its index.
        if (descendAtWaypoint) {
            components.add(
                WaypointComponent(
                    null, wpPos,
                    pathMode = approachPathMode,
                    headingMode = resolveHeadingMode(firstWp, headingMode),
                    pointOfInterest = poiPos,
                    waypointState = firstWp,
                    index = firstIndex
                )
            )
        }
        // The last component so far is the leg that reaches the first waypoint; the rotation
        // action is inserted ahead of its other actions. Custom uses the component's heading, and
        // POI uses the bearing from destination to POI, truncated to whole degrees.
        val lastComponent = components[components.size - 1] as WaypointComponent
        if (lastComponent.headingMode == LFCHeadingMode.Custom) {
            lastComponent.actions.add(
                0, WaypointAction2(LFCWaypointActionType.RotateAircraft, lastComponent.heading.toInt())
            )
        } else if (lastComponent.headingMode == LFCHeadingMode.POI) {
            lastComponent.actions.add(
                0,
                WaypointAction2(
                    LFCWaypointActionType.RotateAircraft,
                    lastComponent.destinationPos.bearingTo(lastComponent.poiTarget!!).toInt()
                )
            )
        }
        var index = 0
        // Entries at positions after mode are added, starting again with the entry used for the
        // approach; their index is the 1-based list position.
        for (entry in wps.entries) {
            val value = entry.value
            if (index > mode) {
                val wpNumber = index + 1
                Log.d(tag, "adding wp #$wpNumber : customSpeed=${value.customSpeed}")
                val pos = getWaypointLocalPosition(value)
                val wpHeadingMode = resolveHeadingMode(value, headingMode)
                val wpPoiPos = getPoiLocalPosition(value)
                val isLast = index == wps.size - 1
                components.add(
                    WaypointComponent(
                        null, pos,
                        pathMode = pathMode,
                        headingMode = wpHeadingMode,
                        pointOfInterest = wpPoiPos,
                        waypointState = value,
                        index = wpNumber,
                        isLastWaypoint = isLast
                    )
                )
            }
            index++
        }
        // Other finish actions add nothing, so the mission ends with -2 after the last waypoint.
        // GoFirstWaypoint returns in a straight line with no actions or photos.
        when (missionConfig.finishAction) {
            LFCFinishAction.GoHome -> components.add(LFCComponentRTH())
            LFCFinishAction.AutoLand -> components.add(LFCComponentLanding())
            LFCFinishAction.GoFirstWaypoint -> components.add(
                WaypointComponent(
                    null, wpPos,
                    pathMode = LFCPathMode.StraightLines,
                    headingMode = LFCHeadingMode.Auto,
                    gimbalPitchMode = LFCGimbalPitchMode.Manual,
                    waypointActions = ArrayList(),
                    shootPhotoTimeInterval = 0.0,
                    shootPhotoDistanceInterval = 0.0,
                    waypointState = firstWp
                )
            )
            else -> {}
        }
        Log.d(tag, "starting mission")
        startMissionThread()
    }

    /**
     * Returns null when the waypoint has no POI; the POI's own altitude becomes z.
     */
    fun getPoiLocalPosition(wp: MissionWaypoint): Vector3? {
        if (wp.poi != null) {
            val vec = Vector3(0.0, 0.0, 0.0)
            val location = Location("poiLoc")
            location.latitude = wp.poi.position.latitude
            location.longitude = wp.poi.position.longitude
            toLocalPosition(location, wp.poi.altitude, vec)
            return vec
        }
        return null
    }

    /**
     * The waypoint's altitude becomes z unchanged.
     */
    fun getWaypointLocalPosition(wp: MissionWaypoint): Vector3 {
        val vec = Vector3(0.0, 0.0, 0.0)
        val location = Location("wpLoc")
        location.latitude = wp.waypoint.coordinate.latitude
        location.longitude = wp.waypoint.coordinate.longitude
        toLocalPosition(location, wp.waypoint.altitude.toDouble(), vec)
        return vec
    }

    /**
     * Locked with the other state writers, so a tick's copy sees wheel, switch and sticks from one
     * report.
     */
    @Synchronized
    fun onRcState(rcState: HardwareState) {
        droneState.rcLeftWheel = rcState.leftDial
        droneState.rcModeSwitch = rcState.flightModeSwitch
        applyRcSticks(rcState, droneState.rcJoystickData)
    }

    /**
     * By default, right vertical drives pitch, right horizontal drives roll, left vertical drives
     * throttle and left horizontal drives yaw. STYLE_1 swaps the verticals, and STYLE_3 swaps both
     * axes. For example, a raw 330 on the pitch stick gives 15 × 330 / 660 = 7.5. Results are not
     * clamped here.
     */
    fun applyRcSticks(rcState: HardwareState, joystickD: JoystickInput) {
        var rValV: Double = rcState.rightStick?.verticalPosition?.toDouble() ?: 0.0
        var rValH: Double = rcState.rightStick?.horizontalPosition?.toDouble() ?: 0.0
        var lValV: Double = rcState.leftStick?.verticalPosition?.toDouble() ?: 0.0
        var lValH: Double = rcState.leftStick?.horizontalPosition?.toDouble() ?: 0.0
        when (rcMappingStyle) {
            AircraftMappingStyle.STYLE_1 -> {
                lValV = rcState.rightStick?.verticalPosition?.toDouble() ?: 0.0
                rValV = rcState.leftStick?.verticalPosition?.toDouble() ?: 0.0
            }
            AircraftMappingStyle.STYLE_3 -> {
                lValV = rcState.rightStick?.verticalPosition?.toDouble() ?: 0.0
                rValV = rcState.leftStick?.verticalPosition?.toDouble() ?: 0.0
                rValH = rcState.leftStick?.horizontalPosition?.toDouble() ?: 0.0
                lValH = rcState.rightStick?.horizontalPosition?.toDouble() ?: 0.0
            }
            else -> {}
        }
        joystickD.pitch = rValV * MAX_VELOCITY_XY / 660.0
        joystickD.roll = rValH * MAX_VELOCITY_XY / 660.0
        joystickD.throttle = lValV * MAX_THROTTLE_UP / 660.0
        joystickD.yaw = lValH * MAX_YAW_RATE / 660.0
    }

    /**
     * Reports without an aircraft location are dropped whole, so updateTime stops advancing and
     * the loop's 3 s staleness check can end the mission.
     */
    @Synchronized
    fun onFlightState(fcState: FlightControllerState) {
        if (fcState.aircraftLocation == null)
            return

        val now = SystemClock.elapsedRealtimeNanos() / 1e9
        droneState.updateTime = now
        droneState.measuredVel.x = fcState.velocityX.toDouble()
        droneState.measuredVel.y = fcState.velocityY.toDouble()
        // DJI coordinate system is inverted. +Z == DOWN
        droneState.measuredVel.z = -fcState.velocityZ.toDouble()
        droneState.let {
            // A missing attitude reads as yaw 0.
            it.measuredYaw = fcState.attitude?.yaw ?: 0.0
            if (it.droneLocation == null)
                it.droneLocation = Location("droneLocation")
            it.droneLocation?.let { location ->
                if (location.latitude != fcState.aircraftLocation!!.latitude
                    || location.longitude != fcState.aircraftLocation!!.longitude)
                {
                    it.droneCoordUpdateTime = now
                }
                location.latitude = fcState.aircraftLocation!!.latitude
                location.longitude = fcState.aircraftLocation!!.longitude
            }
            if (it.homeLocation == null)
                it.homeLocation = Location("homeLocation")
            // A missing home location is stored as 0,0 and then checked by isValidLocation before
            // use as origin.
            it.homeLocation!!.latitude = fcState.homeLocation?.latitude ?: 0.0
            it.homeLocation!!.longitude = fcState.homeLocation?.longitude ?: 0.0
            it.flightMode = fcState.flightMode
            it.gpsSignalLevel = fcState.gpsSignalLevel
            it.isFlying = fcState.isFlying
            // The origin is taken once from the first valid home location; nothing in this class
            // clears originSet.
            if (!originSet && VisionTools.isValidLocation(droneState.homeLocation))
                setOrigin(droneState.homeLocation!!)
        }
        // Before an origin exists, localOrigin is 0,0 and longitudeScale is 0, so y comes out 0.
        toLocalPosition(droneState.droneLocation!!, fcState.aircraftLocation!!.altitude.toDouble(), droneState.measuredPos)
    }

    /**
     * Copies gimbal attitude in degrees; a null state or attitude leaves the previous values.
     */
    fun onGimbalState(state: GimbalState?) {
        state?.attitudeInDegrees?.let {
            droneState.gimbalState.pitch = it.pitch.toDouble()
            droneState.gimbalState.yaw = it.yaw.toDouble()
            droneState.gimbalState.roll = it.roll.toDouble()
        }
    }

    /**
     * Provider names mark touch-placed ("touchloc") and "lml" fixes. The local position is
     * computed only once an origin exists.
     */
    @Synchronized
    fun onLocationUpdate(location: Location) {
        deviceState.location = location
        deviceState.isTouchLoc = (location.provider == "touchloc")
        deviceState.isLML = (location.provider == "lml")
        if (originSet)
            toLocalPosition(location, location.altitude, deviceState.measuredPos)
        if (location.hasSpeed()) {
            if (location.speed >= 0.0f)
                // Equal-weight blend: an average of 2 and a new speed of 4 give 3. A negative
                // speed resets the average to 0.
                deviceState.averageSpeed = deviceState.averageSpeed * 0.5 + location.speed * 0.5
            else
                deviceState.averageSpeed = 0.0
        }
        val previousHeading = deviceState.averageCourse
        // a bearing with an accuracy outside 0..90 degrees is ignored
        val bearingReliable = !(Build.VERSION.SDK_INT >= 26 && location.hasBearingAccuracy()
            && (!(location.bearingAccuracyDegrees >= 0.0f) || !(location.bearingAccuracyDegrees <= 90.0f)))
        if (location.hasBearing() && location.bearing >= 0.0f && bearingReliable) {
            // Course is averaged as unit vectors, so 350 and 10 give 0 rather than 180. The result
            // from atan2 lies in -180..180.
            val oldRad = Math.toRadians(deviceState.averageCourse)
            val newRad = Math.toRadians(location.bearing.toDouble())
            val x = cos(oldRad) * 0.5 + cos(newRad) * 0.5
            val y = sin(oldRad) * 0.5 + 0.5 * sin(newRad)
            deviceState.averageCourse = Math.toDegrees(atan2(y, x))
        }
        // Marks the device as turning when one fix moved the averaged course by more than 15
        // degrees.
        deviceState.isTurning = abs(VisionTools.angleDifference(previousHeading, deviceState.averageCourse)) > 15.0
    }

    private fun setOrigin(location: Location) {
        this.localOrigin.latitude = location.latitude
        this.localOrigin.longitude = location.longitude
        // For example, latitude 60 gives a scale of 0.5, so one degree of longitude spans about
        // 55,660 m.
        longitudeScale = max(cos(Math.toRadians(localOrigin.latitude)), 0.01)
        originSet = true
        if (FlagHolder.instance.isVerboseLogging)
            Log.d(tag, "origin saved as lat=${localOrigin.latitude} lng=${localOrigin.longitude} scale=$longitudeScale")
    }

    /**
     * Builds a follow component from settings. While a mission runs with components, it replaces
     * the first one and retargets the current controller, so follow parameters change in flight;
     * otherwise it appends.
     */
    fun setHomeWaypoint() {
        val settings = VisionPlusActivity.settings
        val stub = LFCComponentFollow(
            settings.followEnableHorizontal, settings.followDist, settings.followAlt,
            settings.followHeading, settings.followHeadingMode, settings.followFocusOffset,
            settings.followSpeed, settings.followSubjHeight, settings.followAutoGimbal,
            settings.followRcSticks, settings.followTerrain
        )
        if (isRunning && components.size > 0) {
            components[0] = stub
            currentController?.component = stub
            return
        }
        components.add(stub)
    }

    /**
     * All three stop methods pass -1 and return true only if this call started the shutdown.
     */
    fun abortMission(): Boolean = endMission(-1)

    fun cancelMission(): Boolean {
        return endMission(-1)
    }

    fun stopMission(): Boolean = endMission(-1)

    internal fun endMission(error: Int): Boolean {
        // only the first call while running starts the shutdown
        if (missionThread != null && state != LFCState.Ending) {
            state = LFCState.Ending
            // Runs off the mission thread, so join works even when endMission is called from
            // inside the loop.
            GlobalScope.launch {
                Log.d(tag, "ending mission...")
                currentController?.stopControllers()
                missionConfig.stopLogging()
                missionThread?.let {
                    it.interrupt()
                    try {
                        it.join()
                    } catch (ex: InterruptedException) {
                        Log.d(tag, ex.stackTraceToString())
                    }
                    missionThread = null
                }
                Log.d(tag, "ending mission done")
                // One more zero command is sent after the thread stops, then virtual stick is
                // disabled. Ended and the event follow without waiting for that callback.
                stopVirtualSticks()
                setVirtualStickEnabled(false) {
                    if (it != null)
                        Log.d(tag, "virtual stick disable failed: ${it.description}")
                }
                state = LFCState.Ended
                Litchi.getEventBus().post(VisionPlusActivity.LFCEvent("ended", error))
            }
            return true
        }
        return false
    }

    /**
     * Advanced mode is requested on every call, enable or disable. The callback gets null on
     * success and is never called when there is no flight controller.
     */
    fun setVirtualStickEnabled(enable: Boolean, callback: ((DJIError?) -> Unit)?) {
        aircraft?.flightController?.setVirtualStickAdvancedModeEnabled(true)
        aircraft?.flightController?.let {
            it.setVirtualStickModeEnabled(enable) { error ->
                if (error != null)
                    Log.d(tag, "failed to enable virtual stick: ${error.description}")
                callback?.invoke(error)
            }
        }
    }

    /**
     * Only a running mission in InMission can pause; the loop then holds position until
     * resumeMission.
     */
    fun pauseMission() {
        if (isRunning && state == LFCState.InMission)
            state = LFCState.Paused
    }

    fun resumeMission() {
        if (isPaused)
            state = LFCState.InMission
    }

    /**
     * Clamps d in place, so the stored lastSentControl holds the limited values. For example,
     * throttle -3 becomes -2 and pitch 20 becomes 15.
     */
    fun applyControl(d: ControlCommand) {
        // enforce per-axis limits
        d.pitch = min(MAX_VELOCITY_XY, max(-MAX_VELOCITY_XY, d.pitch))
        d.roll = min(MAX_VELOCITY_XY, max(-MAX_VELOCITY_XY, d.roll))
        d.yaw = min(MAX_YAW_RATE, max(-MAX_YAW_RATE, d.yaw))
        d.throttle = min(MAX_THROTTLE_UP, max(-MAX_THROTTLE_DOWN, d.throttle))

        if (FlagHolder.instance.isVerboseLogging)
            Log.d(
                tag, "sending pitch: ${d.pitch}" +
                    ", roll: ${d.roll}, yaw: ${d.yaw}" +
                    ", throttle: ${d.throttle}"
            )

        val flightControlData = FlightControlData(
            d.pitch, d.roll, d.yaw, d.throttle
        )
        aircraft?.let { drone ->
            drone.flightController?.let { controller ->
                controller.rollPitchControlMode = RollPitchControlMode.VELOCITY
                controller.yawControlMode = YawControlMode.ANGULAR_VELOCITY
                controller.verticalControlMode = VerticalControlMode.VELOCITY
                controller.rollPitchCoordinateSystem = FlightCoordinateSystem.GROUND
                controller.sendVirtualStickFlightControlData(
                    flightControlData
                ) { onVirtualStickSent(d, it) }
            }
        }
    }

    /**
     * A failed send keeps the previous lastSentControl, so yaw extrapolation stops once it is
     * older than 0.25 s.
     */
    private fun onVirtualStickSent(control: ControlCommand, error: DJIError?) {
        if (error != null) {
            Log.d(tag, "failed to send virtual stick data: ${error.description}")
            return
        }
        control.timestamp = SystemClock.elapsedRealtimeNanos() / 1e9
        lastSentControl = control
    }

    fun stopVirtualSticks() {
        applyControl(ControlCommand(0f, 0f, 0f, 0f))
    }

    /**
     * SPEED mode sends values times 10, rounded, with null as 0; for example, pitch 1.26 becomes
     * 13. Modes other than SPEED and ABSOLUTE_ANGLE do nothing.
     */
    fun rotateGimbal(pitch: Double?, yaw: Double?, roll: Double?, mode: RotationMode) {
        if (mode == RotationMode.SPEED) {
            DataGimbalSpeedControl.getInstance().setPitch(round((pitch ?: 0.0) * 10.0).toInt())
                .setYaw(round((yaw ?: 0.0) * 10.0).toInt())
                .setRoll(round((roll ?: 0.0) * 10.0).toInt())
                .setPermission(true).start()
        } else if (mode == RotationMode.ABSOLUTE_ANGLE) {
            val gimbal = Litchi.getGimbal()
            if (gimbal != null)
                // A null axis is passed as Float.MAX_VALUE. The rotation time is 0.
                gimbal.rotate(
                    Rotation.Builder().mode(mode)
                        .pitch(pitch?.toFloat() ?: Float.MAX_VALUE)
                        .yaw(yaw?.toFloat() ?: Float.MAX_VALUE)
                        .roll(roll?.toFloat() ?: Float.MAX_VALUE)
                        .time(0.0)
                        .build()
                ) { onGimbalRotated(it) }
        }
    }

    /**
     * Equirectangular approximation around the origin: x is metres north, y is metres east, z is
     * alt unchanged. For example, 0.001° north of the origin gives x ≈ 111.3 m. Writes into vec in
     * place.
     */
    fun toLocalPosition(coord: Location, alt: Double, vec: Vector3) {
        vec.x = Math.toRadians(coord.latitude).minus(Math.toRadians(localOrigin.latitude)).times(EARTH_RADIUS)
        vec.y = Math.toRadians(coord.longitude).minus(Math.toRadians(localOrigin.longitude)).times(EARTH_RADIUS).times(longitudeScale)
        vec.z = alt
    }

    /**
     * Inverse of the x/y part of toLocalPosition; altitude is not set on the result.
     */
    fun offsetToLocation(x: Double, y: Double): Location {
        val loc = Location("ltw") // localToWorld
        loc.latitude = Math.toDegrees(x.div(EARTH_RADIUS).plus(Math.toRadians(localOrigin.latitude)))
        loc.longitude = Math.toDegrees((y / EARTH_RADIUS / longitudeScale).plus(Math.toRadians(localOrigin.longitude)))
        return loc
    }

    /**
     * Yields the same start point startOrbit would fly to, given the same drone position.
     */
    fun getOrbitLocation(
        centerCoord: Location,
        altitude: Double,
        radius: Double,
        startPoint: Int
    ): Location {
        val centerLocal = Vector3(0.0, 0.0, 0.0)
        this.toLocalPosition(centerCoord, altitude, centerLocal)
        val startLocal = computeOrbitPoint(startPoint, centerLocal, radius)
        return this.offsetToLocation(startLocal.x, startLocal.y)
    }

    /**
     * startPoint 0..3 puts the point at radius from the centre, bearing 0, 180, -90 or 90. Value 4
     * picks the point nearest the drone. Any other value throws at the `!!`.
     */
    fun computeOrbitPoint(startPoint: Int, circleCenter: Vector3, radius: Double): Vector3 {
        // Reads the drone position under the lock; only start point 4 uses it.
        val dronePos = copyDroneState().measuredPos
        val point: Vector3? = when (startPoint) {
            0 -> circleCenter.pointAt(radius, 0.0)
            1 -> circleCenter.pointAt(radius, 180.0)
            2 -> circleCenter.pointAt(radius, -90.0)
            3 -> circleCenter.pointAt(radius, 90.0)
            4 -> {
                // start from the circle point nearest to the drone
                val droneAtCenterAlt = Vector3(dronePos.x, dronePos.y, circleCenter.z)
                // With the drone directly above or below the centre, there is no nearest
                // direction, so bearing 0 is used.
                if (circleCenter == droneAtCenterAlt)
                    circleCenter.pointAt(radius, 0.0)
                else
                    Vector3.pointOnCircle(circleCenter, droneAtCenterAlt, radius)
            }
            else -> null
        }
        return point!!
    }

    /**
     * Runs on the SDK callback thread; a failure passes 7 to endMission.
     */
    private fun onVirtualStickEnabled(droneState: DroneState, deviceState: DeviceState, error: DJIError?) {
        if (error != null) {
            Log.d(tag, "virtual stick enable failed: ${error.description}")
            endMission(7)
        }
        else {
            badFlightModeCounter = 0
            averageUpdateTime = 0.0
            lagCounter = 0
            // Step 0 starts with the state copies from the tick that requested enable. The timing
            // baseline is set just after, and InMission is set last, so the loop only updates a
            // controller that has been started.
            enterStep(0, droneState, deviceState)
            this.lastUpdateTime = SystemClock.elapsedRealtimeNanos() / 1e9
            this.lagWindowEnd = this.lastUpdateTime + 1.0
            state = LFCState.InMission
        }
    }

    /**
     * Only the ABSOLUTE_ANGLE path in rotateGimbal reports here.
     */
    private fun onGimbalRotated(error: DJIError?) {
        if (error != null)
            Log.d(tag, String.format("failed to rotate gimbal with ABSOLUTE_ANGLE: %s", error.description))
    }

    /**
     * Stops the previous controller before choosing the next by type. A type outside these five
     * keeps the previous controller.
     */
    fun enterStep(i: Int, dState: DroneState, deviceState: DeviceState) {
        this.componentIndex = i
        val comp: FlightComponent = components[i]
        currentController?.stopControllers()
        when (comp.componentType) {
            LFCComponentType.Waypoint -> currentController = waypointController
            LFCComponentType.Orbit -> currentController = orbitController
            LFCComponentType.Follow -> currentController = followController
            LFCComponentType.RTH -> currentController = rthController
            LFCComponentType.Landing -> currentController = landingController
            else -> {}
        }
        Log.d(tag, "curr step ${componentIndex + 1} / ${components.size}" +
                " type: ${comp.componentType}")
        // The gimbal controller is reset at every step, so a step that does not activate it sends
        // no gimbal commands.
        this.gimbalController.reset()
        // Passes up to two neighbours on each side, null past either end. For example, at index 0
        // of 3, the previous two are null and the next two are components 1 and 2.
        val last_comp: FlightComponent? = when {
            componentIndex > 0 -> components[componentIndex - 1]
            else -> null
        }
        val next_comp: FlightComponent? = when {
            componentIndex + 1 < components.size -> components[componentIndex + 1]
            else -> null
        }
        val last_comp2: FlightComponent? = when {
            componentIndex > 1 -> components[componentIndex - 2]
            else -> null
        }
        val next_comp2: FlightComponent? = when {
            componentIndex + 2 < components.size -> components[componentIndex + 2]
            else -> null
        }

        currentController?.start(missionConfig, comp, dState, deviceState,
            last_comp, next_comp, last_comp2, next_comp2)
    }

    /**
     * A null aircraft makes the loop pass 3 to endMission on its next pass.
     */
    fun setAircraft(drone: Aircraft?) {
        aircraft = drone
    }

    fun setRcMappingStyle(style: AircraftMappingStyle) {
        rcMappingStyle = style
    }

    fun setRcFlightMode(mode: RemoteControllerFlightMode) {
        rcFlightMode = mode
    }

    /**
     * RcStyleCallback and RcModeCallback call this to move the state machine past its fetch steps.
     */
    fun setState(newState: LFCState) {
        state = newState
    }

    fun setStepCallback(cb: ((FlightComponent) -> Unit)?) {
        stepCallback = cb
    }

    fun setTargetAltitude(altitude: Double) {
        deviceState.relativeAltitude = altitude
    }

}

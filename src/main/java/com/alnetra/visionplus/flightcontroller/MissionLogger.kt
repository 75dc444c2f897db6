/*
 * Records a flight-control trace as CSV, one row per logSample call, combining drone state,
 * position-controller internals, attitude output and gimbal command under a fixed header. A
 * CsvWriter exists only after startLogging ran while FlagHolder's verbose-logging flag was on, and
 * logSample and stopLogging act only while it exists. The order is startLogging (directly or
 * through logEnabled), any number of logSample calls, then stopLogging, which closes the file,
 * posts its size on the event bus and clears the writer.
 */
package com.alnetra.visionplus.flightcontroller

import android.os.SystemClock
import app.flight.state.DroneState
import com.alnetra.visionplus.CsvWriter
import com.alnetra.visionplus.Litchi
import com.alnetra.visionplus.VisionPlusActivity
import com.alnetra.visionplus.flightcontroller.components.LFCFinishAction
import com.alnetra.visionplus.flightcontroller.controllers.DoubleValue
import com.alnetra.visionplus.flightcontroller.controllers.GimbalController
import com.alnetra.visionplus.flightcontroller.controllers.PositionController
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Writes one CSV row per control sample. No file exists unless logging was started and
 * FlagHolder's verbose logging was on; otherwise every call here does nothing.
 */
class MissionLogger(
    val finishAction: LFCFinishAction,
    val speed: Double,
    private val maxSpeed: Double,
    val initialYaw: Double,
    private val logEnabled: Boolean = false
) {
    /**
     * Null means no log is open. Each method tests it first, so nulling it in stopLogging turns
     * later calls into no-ops.
     */
    private var logWriter: CsvWriter? = null
    /**
     * Wall-clock time with milliseconds for the datetime column, in the device's default time
     * zone.
     */
    private val timestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)

    init {
        if (logEnabled) {
            startLogging()
        }
    }

    fun startLogging() {
        if (FlagHolder.instance.isVerboseLogging()) {
            logWriter = CsvWriter("missionlogs","mission", 3)

            // Columns up to gimbalOutRoll match logSample's fixed fields. The columns from wpIndex
            // onward are filled only by whatever the data string carries.
            logWriter!!.writeLine(
                "timefromstart," +
                        "datetime," +
                        "droneLat,droneLng,droneYaw,droneVelX,droneVelY,droneVelZ,dronePosX,dronePosY,dronePosZ,droneGimbalPitch,droneGimbalYaw,droneGimbalRoll," +
                        "droneElevator,droneAileron,droneThrottle,droneRudder," +
                        "posErrX,posErrY,posErrZ,velTargetX,velTargetY,velTargetZ," +
                        "velErrX,velErrY,velErrZ," +
                        "accelErrX,accelErrY,accelErrZ," +
                        "accelDerivX,accelDerivY,accelDerivZ," +
                        "accelIntX,accelIntY,accelIntZ," +
                        "accelTargetX,accelTargetY,accelTargetZ," +
                        "limitSpd,limitXY,limitZ," +
                        "sentRoll,sentPitch,sentThrottle,sentYaw," +
                        "gimbalOutOn,gimbalOutMode,gimbalOutPitch,gimbalOutYaw,gimbalOutRoll," +
                        "wpIndex,wpPathMode,wpCornerRadius,wpHeadingMode,wpHeading,wpTurnMode,"
                        + "trackAccel,trackSpeed,trackLeash,trackDesired,trackLength,"
                        + "trackErrX,trackErrY,trackErrZ,current_speed,end_speed,slowingDown,inCurve,curveT,targetYaw,yawError,yawErrorFiltered,yawIntegral,yawDerivative,yawSpeedPreF,actionsStarted,actionsEnded,currActionIndex\n"
            )
        }
    }

    /**
     * Requires droneState.droneLocation to be non-null while a log is open, or the !! throws. Null
     * gimbal angles are written as 0.00 and flags as 1 or 0.
     */
    fun logSample(droneState: DroneState, posControl: PositionController, attControl: DoubleValue, gControl: GimbalController, data: String) {
        if (logWriter != null) {
            // Milliseconds since the writer's startTime, which is subtracted as seconds on the
            // elapsedRealtime clock. The fraction is cut off: with now at 125.4567 s and start at
            // 120.0 s, the result is 5456.
            val timeFromStart = ((SystemClock.elapsedRealtimeNanos() / 1e9 - logWriter!!.startTime) * 1000.0).toLong()
            val dateTime = timestampFormat.format(Calendar.getInstance().time)

            // Locale.US fixes the decimal separator as a dot so no number splits across CSV
            // fields. Latitude and longitude keep seven decimals and other doubles keep two.
            // rotationMode is written as its ordinal, so reordering that enum changes what logged
            // values mean. data is appended verbatim, so commas inside it add columns.
            val entry = String.format(
                Locale.US,
                "%d,%s,%.7f,%.7f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%d,%d,%d,%.2f,%.2f,%.2f,%.2f,%d,%d,%.2f,%.2f,%.2f,%s\n",
                // timestamp,datetime
                timeFromStart,dateTime,
                // drone state
                droneState.droneLocation!!.latitude, droneState.droneLocation!!.longitude,
                droneState.measuredYaw,
                droneState.measuredVel.x, droneState.measuredVel.y, droneState.measuredVel.z,
                droneState.measuredPos.x, droneState.measuredPos.y, droneState.measuredPos.z,
                droneState.gimbalState.pitch, droneState.gimbalState.yaw, droneState.gimbalState.roll,
                // rc
                droneState.rcJoystickData.pitch, droneState.rcJoystickData.roll,
                droneState.rcJoystickData.throttle, droneState.rcJoystickData.yaw,
                // posControl
                posControl.posError.x, posControl.posError.y, posControl.posError.z,
                posControl.velTarget.x, posControl.velTarget.y, posControl.velTarget.z,
                posControl.velError.x, posControl.velError.y, posControl.velError.z,
                posControl.accelError.x, posControl.accelError.y, posControl.accelError.z,
                posControl.accelDerivative.x, posControl.accelDerivative.y, posControl.accelDerivative.z,
                posControl.accelIntegrator.x, posControl.accelIntegrator.y, posControl.accelIntegrator.z,
                posControl.accelTarget.x, posControl.accelTarget.y, posControl.accelTarget.z,
                // limits
                if (posControl.isLimitSpeed) 1 else 0,
                if (posControl.isLimitXy) 1 else 0,
                if (posControl.isLimitZ) 1 else 0,
                // outputs
                posControl.outputX, posControl.outputY, posControl.outputZ,
                attControl.value,
                // gimbal
                if (gControl.isActive) 1 else 0,
                gControl.rotationMode.ordinal,
                gControl.pitch ?: 0.0,
                gControl.yaw ?: 0.0,
                gControl.roll ?: 0.0,
                // log blob
                data
                )
            logWriter!!.writeLine(entry)
        }
    }


    /**
     * Calls after the first do nothing, because the writer is nulled at the end.
     */
    fun stopLogging() {
        if (logWriter != null) {
            logWriter!!.shutdown()
        }
        // The size event needs an open writer and verbose logging still on at stop time. fileSize
        // is read after shutdown.
        if (FlagHolder.instance.isVerboseLogging() && logWriter != null) {
            Litchi.eventBus.post(VisionPlusActivity.LVGLEvent(
                "logInfo", logWriter!!.fileSize))
        }
        logWriter = null
    }


}

package com.alnetra.visionplus;

import android.location.Location;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.flightcontroller.virtualstick.FlightCoordinateSystem;
import dji.common.flightcontroller.virtualstick.RollPitchControlMode;
import dji.common.flightcontroller.virtualstick.VerticalControlMode;
import dji.common.flightcontroller.virtualstick.YawControlMode;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.remotecontroller.HardwareState;
import dji.sdk.flightcontroller.FlightController;

/**
 * Focus and track: keep the aircraft's camera on a subject while the pilot flies. With auto yaw the
 * app flies the aircraft by virtual stick, ten times a second: it turns it to face the subject and
 * moves it as the pilot's right stick asks, up to the joystick speed (percent of MAX_SPEED), in
 * the frame the course lock chooses (0 the aircraft's heading, 1 the course it had when the lock
 * was set, 2 north); the left stick climbs. Without auto yaw the pilot keeps the aircraft. Either
 * way the gimbal's pitch follows the subject (at its height).
 */
public class FocusMission {
    public static final double MAX_SPEED = 15;
    public static final double MAX_CLIMB = 4;

    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> ticker;
    Location subject;
    private float subjectHeight;
    private boolean autoYaw;
    private float joySpeed;
    private int courseLock;
    private double lockedCourse;

    public synchronized void start(Location subject, float subjectHeight, boolean autoYaw, float joySpeed, int courseLock) {
        stop();
        FlightController fc = Litchi.getFlightController();
        if (fc == null || subject == null) {
            return;
        }
        this.subject = subject;
        this.subjectHeight = subjectHeight;
        this.autoYaw = autoYaw;
        this.joySpeed = joySpeed;
        setCourseLock(courseLock);
        if (autoYaw) {
            enableVirtualStick(fc);
        }
        ticker = thread.scheduleAtFixedRate(this::tick, 0, 100, TimeUnit.MILLISECONDS);
    }

    /** Virtual stick on, taking velocities north and east, a yaw angle and a climb rate. */
    static void enableVirtualStick(FlightController fc) {
        fc.setRollPitchControlMode(RollPitchControlMode.VELOCITY);
        fc.setYawControlMode(YawControlMode.ANGLE);
        fc.setVerticalControlMode(VerticalControlMode.VELOCITY);
        fc.setRollPitchCoordinateSystem(FlightCoordinateSystem.GROUND);
        fc.setVirtualStickModeEnabled(true, null);
    }

    public synchronized void stop() {
        if (ticker == null) {
            return;
        }
        ticker.cancel(false);
        ticker = null;
        FlightController fc = Litchi.getFlightController();
        if (autoYaw && fc != null) {
            fc.setVirtualStickModeEnabled(false, null);
        }
    }

    public synchronized boolean isRunning() {
        return ticker != null;
    }

    /** The frame of the pilot's sticks; lock 1 keeps the aircraft's heading of now. */
    public synchronized void setCourseLock(int courseLock) {
        this.courseLock = courseLock;
        FlightController fc = Litchi.getFlightController();
        if (fc != null) {
            lockedCourse = fc.getState().getAttitude().yaw;
        }
    }

    private synchronized void tick() {
        FlightController fc = Litchi.getFlightController();
        if (fc == null) {
            return;
        }
        FlightControllerState state = fc.getState();
        LocationCoordinate3D aircraft = state.getAircraftLocation();
        Location here = new Location("aircraft");
        here.setLatitude(aircraft.getLatitude());
        here.setLongitude(aircraft.getLongitude());
        // The camera looks down from the aircraft's altitude to the subject's height.
        double pitch = Math.toDegrees(Math.atan2(subjectHeight - aircraft.getAltitude(), here.distanceTo(subject)));
        Litchi.getGimbal().rotate(new Rotation.Builder().mode(RotationMode.ABSOLUTE_ANGLE).pitch((float) pitch).build(), null);
        if (!autoYaw) {
            return;
        }
        double bearing = VisionTools.bearingBetween(here, subject);
        double[] sticks = pilotSticks();
        double speed = joySpeed / 100 * MAX_SPEED;
        double forward = sticks[0] * speed;
        double right = sticks[1] * speed;
        double frame = Math.toRadians(courseLock == 1 ? lockedCourse : courseLock == 2 ? 0 : state.getAttitude().yaw);
        double north = forward * Math.cos(frame) - right * Math.sin(frame);
        double east = forward * Math.sin(frame) + right * Math.cos(frame);
        fc.sendVirtualStickFlightControlData(new FlightControlData((float) east, (float) north, (float) bearing,
                (float) (sticks[2] * MAX_CLIMB)), null);
    }

    /** The pilot's right stick forward and right and left stick up, each -1..1. */
    private static double[] pilotSticks() {
        HardwareState rc = Litchi.getRemoteController().getHardwareState();
        return new double[] {rc.getRightStick().getVerticalPosition() / 660.0,
                rc.getRightStick().getHorizontalPosition() / 660.0, rc.getLeftStick().getVerticalPosition() / 660.0};
    }
}

package com.alnetra.visionplus;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.mission.waypoint.Waypoint;
import dji.common.product.Model;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;

/**
 * Flies the aircraft stand-in from a test whose class runs with FlightClock: the app's clock runs
 * RATE times faster than real time (the stand-in reports at that rate too); positions are metres
 * north and east of its home.
 */
class Flights {
    static final double RATE = 3;
    static final double HOME_LAT = 46.9480;
    static final double HOME_LNG = 7.4474;
    private static final double METRE = 1 / 111195.0;

    private static BaseProduct last;

    /**
     * Starts the app with the aircraft of the model (set by the test class before the app starts)
     * that the app connected, not the one of an earlier test, its first flight state received and
     * the clock running.
     */
    static VisionPlusActivity start(String model) throws InterruptedException {
        last = CoreTest.awaitAircraft(last, Model.valueOf(model));
        BaseComponent.setTimeRate(RATE);
        VisionPlusActivity activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        CoreTest.await(() -> activity.flightController != null);
        FlightClock.start();
        // As on a device long before a mission starts, the flight controller has had the aircraft's
        // first state and with it its local origin (the home point); without it the mission's
        // positions would be measured from 0°N 0°E.
        fly(() -> activity.flightController.offsetToLocation(0, 0).getLatitude() != 0, 10);
        return activity;
    }

    /** Stops what flies and the clock. */
    static void end(VisionPlusActivity activity) throws InterruptedException {
        if (activity != null) {
            activity.stopMission();
            fly(() -> !activity.isMissionRunning(), 10);
        }
        FlightClock.stop();
        BaseComponent.setTimeRate(1);
    }

    /** Runs the app until the condition holds, failing after that many seconds of its clock. */
    static void fly(BooleanSupplier until, double seconds) throws InterruptedException {
        long end = SystemClock.elapsedRealtime() + (long) (seconds * 1000);
        while (!until.getAsBoolean()) {
            if (SystemClock.elapsedRealtime() > end) {
                throw new AssertionError("not done after " + seconds + " s: at " + north() + " m north, " + east() + " m east, "
                        + state().getAircraftLocation().getAltitude() + " m up");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the app for that many seconds of its clock. */
    static void pass(double seconds) throws InterruptedException {
        long end = SystemClock.elapsedRealtime() + (long) (seconds * 1000);
        fly(() -> SystemClock.elapsedRealtime() > end, seconds + 1);
    }

    static FlightControllerState state() {
        return Litchi.getFlightController().getState();
    }

    static double north() {
        return (state().getAircraftLocation().getLatitude() - HOME_LAT) / METRE;
    }

    static double east() {
        return (state().getAircraftLocation().getLongitude() - HOME_LNG) / METRE * Math.cos(Math.toRadians(HOME_LAT));
    }

    /** Horizontal distance of the aircraft from the point. */
    static double distance(double north, double east) {
        return Math.hypot(north() - north, east() - east);
    }

    /** Distance of the aircraft from the point at the altitude. */
    static double distance(double north, double east, double altitude) {
        return Math.hypot(distance(north, east), state().getAircraftLocation().getAltitude() - altitude);
    }

    static double yaw() {
        return state().getAttitude().yaw;
    }

    static LatLng latLng(double north, double east) {
        return new LatLng(HOME_LAT + north * METRE, HOME_LNG + east * METRE / Math.cos(Math.toRadians(HOME_LAT)));
    }

    static Waypoint waypoint(double north, double east, float altitude) {
        LatLng position = latLng(north, east);
        return new Waypoint(position.latitude, position.longitude, altitude);
    }

    /** Plans the waypoint on the activity's map, as the last of the mission. */
    static void plan(VisionPlusActivity activity, MissionWaypoint waypoint) {
        Marker marker = new Marker("wp" + activity.missionWaypoints.size(),
                new MarkerOptions().position(new LatLng(waypoint.getWaypoint().coordinate.getLatitude(),
                        waypoint.getWaypoint().coordinate.getLongitude())), new ArrayList<>());
        activity.missionWaypoints.put(new LitchiMarker(marker), waypoint);
    }

    /**
     * Puts the aircraft in the air there, as if it had flown there: its reports have carried the
     * new state to the app before a mission starts.
     */
    static void airborne(double north, double east, float altitude) throws InterruptedException {
        LatLng position = latLng(north, east);
        state().setAircraftLocation(new LocationCoordinate3D(position.latitude, position.longitude, altitude));
        state().setMotorsOn(true);
        state().setFlying(true);
        pass(3.0 / BaseComponent.STATE_RATE_HZ);
    }

    /** The phone's location there, now, moving at the speed along the course, as the app's location source posts it. */
    static void postPhoneLocation(double north, double east, float speed, float bearing) {
        LatLng position = latLng(north, east);
        Location location = new Location("gps");
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Litchi.getEventBus().post(location);
    }
}

/*
 * Flies whole missions with FlightClock as the system clock, so mission time passes faster than
 * wall time. Each test sets one mission setting, then fly() starts the Flights harness with the
 * model, registers for the app's LFCEvents, puts the aircraft in the air and plans and starts the
 * waypoints. Flights.fly then runs until a condition holds, while the test tracks the aircraft's
 * position, speed or heading; the "ended" event stops most runs, and its code tells a finished
 * mission (-2) from an aborted one (10). land() ends the flight after each test.
 */
package com.alnetra.visionplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dji.common.flightcontroller.FlightMode;
import dji.common.mission.waypoint.Waypoint;
import dji.common.remotecontroller.HardwareState;

/**
 * The rules the flight controller's missions rest on: the mission speed, curved paths, the point
 * of interest heading, the landing finish action and the remote controller's mode switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlightClock.class)
public class FlightRulesTest {
    private VisionPlusActivity activity;
    /**
     * Volatile because the event can arrive on a different thread from the one that polls it; only
     * the "ended" event is kept.
     */
    private volatile VisionPlusActivity.LFCEvent ended;

    @BeforeClass
    public static void model() {
        // Set for the whole class so every app built in these tests uses this model.
        System.setProperty("dji.model", "MAVIC_AIR_2");
    }

    @AfterClass
    public static void noModel() {
        System.clearProperty("dji.model");
    }

    @Subscribe
    public void onLFCEvent(VisionPlusActivity.LFCEvent event) {
        if ("ended".equals(event.type)) {
            ended = event;
        }
    }

    @After
    public void land() throws InterruptedException {
        Flights.end(activity);
    }

    /** Plans the waypoints (north, east, altitude) with the aircraft at 10 m above home and starts. */
    private void fly(double[][] points, MissionWaypoint.Poi poi, float cornerRadius) throws InterruptedException {
        activity = Flights.start("MAVIC_AIR_2");
        // Registered after the start so this test receives the LFCEvents of the mission flown
        // here.
        Litchi.getEventBus().register(this);
        Flights.airborne(0, 0, 10);
        for (double[] point : points) {
            Waypoint waypoint = Flights.waypoint(point[0], point[1], (float) point[2]);
            // Every waypoint gets the same corner radius; 0 means no corner is cut.
            waypoint.cornerRadiusInMeters = cornerRadius;
            Flights.plan(activity, new MissionWaypoint(waypoint, poi));
        }
        activity.startMission();
    }

    @Test
    public void missionSpeedCapsTheAircraftsSpeed() throws Exception {
        VisionPlusActivity.settings.gsHorizontalSpeed = 3;
        fly(new double[][] {{40, 0, 10}}, null, 0);
        double[] fastest = {0};
        Flights.fly(() -> {
            // The horizontal speed is the hypotenuse of the north and east velocities, kept at its
            // highest value over the flight.
            fastest[0] = Math.max(fastest[0], Math.hypot(Flights.state().getVelocityX(), Flights.state().getVelocityY()));
            return ended != null;
        }, 60);
        assertEquals(-2, ended.code);
        assertEquals("flies at the mission speed", 3, fastest[0], 0.5);
    }

    @Test
    public void curvedPathCutsTheCornerAtItsRadius() throws Exception {
        VisionPlusActivity.settings.gsPathMode = 1;
        // North 20 m then east 20 m then north again makes a 90° corner at (20, 20); with a 6 m
        // radius the path should pass that point at more than 1 m but less than 6 m.
        fly(new double[][] {{20, 0, 10}, {20, 20, 10}, {40, 20, 10}}, null, 6);
        double[] closest = {99};
        Flights.fly(() -> {
            closest[0] = Math.min(closest[0], Flights.distance(20, 20));
            return ended != null;
        }, 90);
        assertEquals(-2, ended.code);
        assertTrue("cuts the corner: " + closest[0], closest[0] > 1 && closest[0] < 6);
        assertTrue("ends at the last waypoint", Flights.distance(40, 20, 10) < 1);
    }

    @Test
    public void pointOfInterestHeadingTurnsToThePoint() throws Exception {
        VisionPlusActivity.settings.gsHeadingMode = 3;
        fly(new double[][] {{0, 30, 10}}, new MissionWaypoint.Poi(Flights.latLng(20, 15), 0), 0);
        Flights.fly(() -> ended != null, 40);
        assertEquals(-2, ended.code);
        // atan2 of the east and north distances gives the bearing from north to the point,
        // compared with the yaw within 10°.
        double towardPoi = Math.toDegrees(Math.atan2(15 - Flights.east(), 20 - Flights.north()));
        assertEquals("faces the point", 0, VisionTools.angleDifference(Flights.yaw(), towardPoi), 10);
    }

    @Test
    public void landingFinishActionLandsAtTheLastWaypoint() throws Exception {
        VisionPlusActivity.settings.setGsFinishAction(2);
        fly(new double[][] {{20, 0, 10}}, null, 0);
        Flights.fly(() -> ended != null, 60);
        assertEquals(-2, ended.code);
        // The mission's end comes before the landing, so the test keeps flying until the aircraft
        // reports it is no longer flying.
        Flights.fly(() -> !Flights.state().isFlying(), 20);
        assertTrue("lands there", Flights.distance(20, 0) < 1);
    }

    @Test
    public void modeSwitchOutOfPositioningAbortsTheMission() throws Exception {
        fly(new double[][] {{30, 0, 10}}, null, 0);
        Flights.fly(() -> Flights.north() > 3, 30);
        // Moving the switch only once the aircraft is more than 3 m north makes sure the mission
        // is already underway.
        Litchi.getRemoteController().getHardwareState().setFlightModeSwitch(HardwareState.FlightModeSwitch.POSITION_TWO);
        Flights.fly(() -> ended != null, 10);
        assertEquals("error 10", 10, ended.code);
        assertEquals("virtual stick off", FlightMode.GPS_ATTI, Flights.state().getFlightMode());
    }
}

/*
 * Runs the app's flight controller through whole missions and follow under Robolectric, with
 * FlightClock running the app's clock faster than real time. Each test calls start(), which opens
 * the activity and registers the test on the event bus so that onLFCEvent catches the "ended"
 * event. The test then plans waypoints straight into the activity and starts a mission or follow.
 * Flights.fly runs the main looper until a condition or the end event holds. The end codes checked
 * are -2 for finished, -1 for stopped by the user, 9 without GPS and 3 without an aircraft.
 */
package com.alnetra.visionplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.mibelio.litchifordji.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.GPSSignalLevel;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointAction;
import dji.common.mission.waypoint.WaypointActionType;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * The flight controller's jobs on the aircraft stand-in, started through the activity: a waypoint
 * mission flown to its end, paused, resumed and stopped from its bar, follow, and missions that
 * cannot fly, on the stand-in's default aircraft.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlightClock.class)
public class FlightTest {
    /**
     * Set by start(). If a test fails before that, it is null, and Flights.end then only stops the
     * clock.
     */
    private VisionPlusActivity activity;

    /** The aircraft stand-in's default model, which the flight controller flies. */
    @BeforeClass
    public static void defaultModel() {
        // Runs once before any test of the class. Clearing the property leaves no model chosen
        // through it.
        System.clearProperty("dji.model");
    }

    @After
    public void land() throws InterruptedException {
        // Stops the mission and waits for it to stop running, then stops FlightClock and sets the
        // time rate back to 1, so the next test starts with nothing flying.
        Flights.end(activity);
    }

    /**
     * Written by the bus subscriber and read by the polling conditions. It is volatile so that a
     * write is seen whichever thread the bus delivers on.
     */
    private volatile VisionPlusActivity.LFCEvent ended;

    /** The "ended" events the flight controller posts, as the activity receives them. */
    @Subscribe
    public void onLFCEvent(VisionPlusActivity.LFCEvent event) {
        // Keeps only "ended" events; if several arrive before one is read, the last one wins.
        if ("ended".equals(event.type)) {
            ended = event;
        }
    }

    private void start() throws InterruptedException {
        activity = Flights.start("MAVIC_AIR_2");
        // Registering after the activity is built means that ended stays null until a mission
        // started by this test ends.
        Litchi.getEventBus().register(this);
    }

    /** Flies until the mission ends; its end code. */
    private int flyToEnd(double seconds) throws InterruptedException {
        // Fails with an AssertionError if no end event arrives within the given seconds of the
        // app's clock.
        Flights.fly(() -> ended != null, seconds);
        int code = ended.code;
        // Cleared so that a later call waits for a fresh event; the GPS test calls this twice and
        // must see 3 the second time, not the earlier 9.
        ended = null;
        return code;
    }

    @Test
    public void waypointMissionFliesEachWaypointTakesItsPhotoAndGoesHome() throws Exception {
        start();
        VisionPlusActivity.settings.gsPathMode = 0;
        VisionPlusActivity.settings.setGsFinishAction(1);
        // Each row is metres north, metres east and altitude, flown in array order because plan
        // appends each waypoint as the last.
        double[][] points = {{15, 0, 10}, {15, 15, 12}, {0, 15, 10}};
        for (double[] point : points) {
            Waypoint waypoint = Flights.waypoint(point[0], point[1], (float) point[2]);
            // Only the middle point (15, 15) takes a photo, so exactly one photo is expected.
            if (point[1] == 15 && point[0] == 15) {
                waypoint.addAction(new WaypointAction(WaypointActionType.START_TAKE_PHOTO, 0));
            }
            Flights.plan(activity, new MissionWaypoint(waypoint));
        }
        activity.startMission();
        // 99 starts each minimum far above the accepted 1 m, so a waypoint never approached fails
        // its check.
        double[] closest = {99, 99, 99};
        Flights.fly(() -> {
            for (int i = 0; i < points.length; i++) {
                // Called on every polling pass, so each minimum is the closest 3D approach seen
                // during the flight.
                closest[i] = Math.min(closest[i], Flights.distance(points[i][0], points[i][1], points[i][2]));
            }
            return ended != null;
        }, 90);
        assertEquals("done", -2, ended.code);

        for (double distance : closest) {
            assertTrue("passes each waypoint: " + distance, distance < 1);
        }
        assertEquals(1, Litchi.getCurrentCamera().getPhotoCount());
        assertEquals(FlightMode.GO_HOME, Flights.state().getFlightMode());
        assertFalse(activity.isMissionRunning());
    }

    @Test
    public void waypointActionsTurnTheGimbalAndRecord() throws Exception {
        start();
        // Puts the aircraft 10 m above home, with that state already reported to the app.
        Flights.airborne(0, 0, 10);
        Waypoint first = Flights.waypoint(10, 0, 10);
        first.addAction(new WaypointAction(WaypointActionType.GIMBAL_PITCH, -45));
        first.addAction(new WaypointAction(WaypointActionType.START_RECORD, 0));
        Waypoint last = Flights.waypoint(20, 0, 10);
        last.addAction(new WaypointAction(WaypointActionType.STOP_RECORD, 0));
        Flights.plan(activity, new MissionWaypoint(first));
        Flights.plan(activity, new MissionWaypoint(last));
        activity.startMission();
        // An array so the lambda can write to it. The |= keeps true once recording was seen,
        // because the last waypoint stops the recording before the end event.
        boolean[] recorded = {false};
        Flights.fly(() -> {
            recorded[0] |= Litchi.getCurrentCamera().isRecording();
            return ended != null;
        }, 60);
        assertEquals(-2, ended.code);
        // Within 1 degree of the action's -45.
        assertEquals("gimbal turned", -45, VisionPlusActivity.gimbalPitch, 1);
        assertTrue("recorded", recorded[0]);
        // Recording may still be on when the end event arrives; this fails if it has not stopped
        // within 5 s.
        Flights.fly(() -> !Litchi.getCurrentCamera().isRecording(), 5);
    }

    @Test
    public void theMissionsBarPausesResumesAndStopsIt() throws Exception {
        start();
        Flights.airborne(0, 0, 10);
        Flights.plan(activity, new MissionWaypoint(Flights.waypoint(40, 0, 10)));
        activity.startMission();
        View bar = activity.findViewById(R.id.mission_controls);
        TextView pause = activity.findViewById(R.id.mission_pause_btn);
        // Waits until the aircraft is more than 5 m along its 40 m leg and the mission bar is
        // visible, so the pause lands mid-flight.
        Flights.fly(() -> Flights.north() > 5 && bar.getVisibility() == View.VISIBLE, 30);

        // The same button toggles, and its label names the next action.
        pause.performClick();
        assertEquals("Resume", pause.getText().toString());
        // The first 3 s let the aircraft settle. Over the next 3 s it must stay within 0.1 m while
        // the mission still counts as running.
        Flights.pass(3);
        double north = Flights.north();
        Flights.pass(3);
        assertEquals("holds", north, Flights.north(), 0.1);
        assertTrue(activity.isMissionRunning());

        pause.performClick();
        assertEquals("Pause", pause.getText().toString());
        // After resuming, the aircraft must get 5 m past the paused position within 20 s.
        Flights.fly(() -> Flights.north() > north + 5, 20);
        activity.findViewById(R.id.mission_stop_btn).performClick();
        assertEquals("stopped by the user", -1, flyToEnd(10));
        assertEquals("virtual stick off", FlightMode.GPS_ATTI, Flights.state().getFlightMode());
        TextView status = activity.findViewById(R.id.status_tv);
        // The bar and status text are waited for rather than read at once, as they may update
        // after the end event.
        Flights.fly(() -> bar.getVisibility() == View.GONE && status.getText().toString().equals("Mission stopped"), 5);
    }

    @Test
    public void followKeepsBehindTheMovingPhone() throws Exception {
        start();
        // Starts 10 m south of the phone's first fix, which is at home.
        Flights.airborne(-10, 0, 10);
        Settings settings = VisionPlusActivity.settings;
        settings.setFollowDist(10);
        settings.setFollowAlt(10);
        settings.setFollowHeading(180);
        settings.setFollowTerrain(false);
        double start = android.os.SystemClock.elapsedRealtime() / 1000.0;
        // The phone moves north (bearing 0) at 2 m/s.
        Flights.postPhoneLocation(0, 0, 2, 0);
        activity.toggleFollow();
        double[] posted = {start};
        Flights.fly(() -> {
            double now = android.os.SystemClock.elapsedRealtime() / 1000.0;
            // Posts a new fix every 0.2 s of the app clock, at 2 m per elapsed second; for
            // example, after 5 s the phone is 10 m north.
            if (now - posted[0] > 0.2) {
                Flights.postPhoneLocation(2 * (now - start), 0, 2, 0);
                posted[0] = now;
            }
            return now - start > 25;
        }, 30);

        // After about 25 s the phone is about 50 m north, so the aircraft should be about 40 m
        // north, within 2 m.
        double phone = 2 * (android.os.SystemClock.elapsedRealtime() / 1000.0 - start);
        assertEquals("10 m behind", phone - 10, Flights.north(), 2);
        assertEquals(0, Flights.east(), 1);
        assertEquals("keeps pace", 2, Flights.state().getVelocityX(), 0.5);
        // Yaw 0 faces north, towards the phone ahead.
        assertEquals("faces the phone", 0, Flights.yaw(), 15);
        // A second toggle ends follow, which reports the user's stop code.
        activity.toggleFollow();
        assertEquals("stopped by the user", -1, flyToEnd(10));
    }

    @Test
    public void missionWithoutGpsOrAircraftEndsWithItsCode() throws Exception {
        start();
        Flights.airborne(0, 0, 10);
        Flights.plan(activity, new MissionWaypoint(Flights.waypoint(30, 0, 10)));
        // The signal is lost before the start, so the mission ends with code 9.
        Flights.state().setGPSSignalLevel(GPSSignalLevel.NONE);
        activity.startMission();
        assertEquals("no GPS", 9, flyToEnd(10));

        // After the product disconnects and Litchi.getProduct() returns null, a start ends with
        // code 3.
        DJISDKManager.getInstance().stopConnectionToProduct();
        CoreTest.await(() -> Litchi.getProduct() == null);
        activity.startMission();
        assertEquals("no aircraft", 3, flyToEnd(10));
    }
}

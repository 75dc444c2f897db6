package com.alnetra.visionplus;

import static com.alnetra.visionplus.ModePanelsTest.open;
import static com.alnetra.visionplus.ModePanelsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.mibelio.litchifordji.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dji.common.Stick;
import dji.common.flightcontroller.FlightMode;

/** The modes the panels start, flown on the aircraft stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlightClock.class)
public class ModeFlightsTest {
    private VisionPlusActivity activity;

    @BeforeClass
    public static void model() {
        System.setProperty("dji.model", "MAVIC_AIR_2");
    }

    @AfterClass
    public static void noModel() {
        System.clearProperty("dji.model");
    }

    @After
    public void land() throws InterruptedException {
        Litchi.getRemoteController().getHardwareState().setRight(new Stick(0, 0));
        Flights.end(activity);
    }

    /** The bearing of the aircraft from the point, in degrees. */
    private static double bearingFrom(double north, double east) {
        return Math.toDegrees(Math.atan2(Flights.east() - east, Flights.north() - north));
    }

    @Test
    public void orbitFliesItsRoundsAndStopsFromThePanel() throws Exception {
        Planning.newMapCamera();
        activity = Flights.start("MAVIC_AIR_2");
        Flights.airborne(10, 0, 20);
        // The map has fitted home and aircraft, as a pilot sees it before a tap.
        Flights.fly(() -> VisionPlusActivity.cameraSettled, 10);
        View panel = open(activity, R.id.orbit_btn);
        // The orbit's centre is a tap on the map.
        Planning.tap(activity, Flights.latLng(30, 0));
        ((OrbitDialogFragment) activity.getFragmentManager().findFragmentByTag("mode_panel")).setRadiusAndAltitude(12, 25);
        tap(panel, R.id.poi_rad_minus, 2);
        // 12°/s: at full speed the sped-up clock's sparser ticks let the orbit drift 1.5 m outwards
        tap(panel, R.id.poi_spd_plus, 100);
        tap(panel, R.id.poi_playstop_btn, 1);

        double[] turned = {0, bearingFrom(30, 0)};
        Flights.fly(() -> {
            double bearing = bearingFrom(30, 0);
            turned[0] += VisionTools.normalizeLongitude(bearing - turned[1]);
            turned[1] = bearing;
            return Math.abs(turned[0]) > 400;
        }, 90);
        assertEquals("its radius", 10, Flights.distance(30, 0), 1.5);
        assertEquals("its altitude", 25, Flights.state().getAircraftLocation().getAltitude(), 1);

        tap(panel, R.id.poi_playstop_btn, 1);
        // virtual stick goes off just after the mission's thread has ended
        Flights.fly(() -> !activity.isMissionRunning() && Flights.state().getFlightMode() == FlightMode.GPS_ATTI, 10);
    }

    @Test
    public void panoramaTakesAPhotoAtEachPositionAndReportsProgress() throws Exception {
        activity = Flights.start("MAVIC_AIR_2");
        Flights.airborne(0, 0, 30);
        Settings s = VisionPlusActivity.settings;
        s.setPanoWidth(360);
        s.setPanoHeight(120);
        s.setPanoGridPattern(0);
        s.setPanoTimerBefore(0);
        s.setPanoTimerAdd(0);
        int photos = Litchi.getCurrentCamera().getPhotoCount();
        View panel = open(activity, R.id.pano_btn);
        tap(panel, R.id.pano_numpic_minus, 30);
        tap(panel, R.id.pano_numpic_plus, 2);
        tap(panel, R.id.pano_numrows_minus, 20);
        tap(panel, R.id.pano_numrows_plus, 1);
        tap(panel, R.id.pano_nadir_minus, 5);
        tap(panel, R.id.pano_nadir_plus, 1);
        tap(panel, R.id.pano_playstop_btn, 1);

        double[] yaws = {Flights.yaw(), 0};
        Flights.fly(() -> {
            yaws[1] += Math.abs(VisionTools.angleDifference(yaws[0], Flights.yaw()));
            yaws[0] = Flights.yaw();
            return Litchi.getCurrentCamera().getPhotoCount() - photos >= 7;
        }, 60);
        Flights.pass(1);
        assertEquals(VisionPlusActivity.PANO_STATUS.READY, VisionPlusActivity.panoStatus);
        assertEquals("3 columns by 2 rows and a nadir", 7, Litchi.getCurrentCamera().getPhotoCount() - photos);
        assertTrue("turned round", yaws[1] >= 240);
        assertEquals(100, ((ProgressBar) panel.findViewById(R.id.pano_progress)).getProgress());
        assertEquals(FlightMode.GPS_ATTI, Flights.state().getFlightMode());
    }

    @Test
    public void focusTurnsTheAircraftToItsSubjectUntilStopped() throws Exception {
        activity = Flights.start("MAVIC_AIR_2");
        Flights.airborne(0, 0, 20);
        Flights.postPhoneLocation(0, 40, 0, 0);
        View panel = open(activity, R.id.focus_btn);
        ((Spinner) panel.findViewById(R.id.focus_subject_sp)).setSelection(0);
        ((Switch) panel.findViewById(R.id.focus_aircraftyaw_sw)).setChecked(true);
        tap(panel, R.id.focus_playstop_btn, 1);
        Flights.fly(() -> Math.abs(VisionTools.angleDifference(Flights.yaw(), 90)) < 2, 10);
        assertEquals(VisionPlusActivity.FOCUS_STATUS.RUNNING, VisionPlusActivity.focusStatus);

        // The pilot flies on, round the subject: the aircraft keeps facing it.
        Litchi.getRemoteController().getHardwareState().setRight(new Stick(330, 0));
        Flights.fly(() -> Flights.north() < -15, 20);
        assertEquals(0, VisionTools.angleDifference(Flights.yaw(), Math.toDegrees(Math.atan2(40 - Flights.east(), -Flights.north()))), 5);

        tap(panel, R.id.focus_playstop_btn, 1);
        assertEquals(VisionPlusActivity.FOCUS_STATUS.READY, VisionPlusActivity.focusStatus);
        Flights.fly(() -> Flights.state().getFlightMode() == FlightMode.GPS_ATTI, 5);
    }

    @Test
    public void tracksCourseLockReachesTheController() throws Exception {
        activity = Flights.start("MAVIC_AIR_2");
        Flights.airborne(0, 0, 20);
        View panel = open(activity, R.id.track_btn);
        ((Switch) panel.findViewById(R.id.track_aircraftyaw_sw)).setChecked(true);
        ((Spinner) panel.findViewById(R.id.track_courselock_sp)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The video's tracker has a subject east of the aircraft and starts track.
        android.location.Location subject = new android.location.Location("track");
        subject.setLatitude(Flights.latLng(0, 50).latitude);
        subject.setLongitude(Flights.latLng(0, 50).longitude);
        VisionPlusActivity.trackStatus = VisionPlusActivity.TRACK_STATUS.RUNNING;
        activity.Qt(true, subject, true);
        // Locked north up, the stick forward flies north while the aircraft faces the subject.
        Litchi.getRemoteController().getHardwareState().setRight(new Stick(0, 660));
        Flights.fly(() -> Flights.north() > 20, 20);
        assertEquals(0, Flights.east(), 1);

        activity.onTrackingStopped(new VisionPlusActivity.TrackingStoppedEvent());
        Flights.fly(() -> Flights.state().getFlightMode() == FlightMode.GPS_ATTI, 5);
    }

    @Test
    public void followStartedFromItsPanelFollowsTheMovingPhone() throws Exception {
        activity = Flights.start("MAVIC_AIR_2");
        Flights.airborne(-10, 0, 10);
        Settings s = VisionPlusActivity.settings;
        s.setFollowDist(10);
        s.setFollowAlt(10);
        s.setFollowHeading(180);
        s.setFollowHeadingMode(0);
        s.setFollowTerrain(false);
        View panel = open(activity, R.id.follow_btn);
        tap(panel, R.id.follow_dist_plus, 5);
        tap(panel, R.id.follow_alt_plus, 5);
        double start = android.os.SystemClock.elapsedRealtime() / 1000.0;
        Flights.postPhoneLocation(0, 0, 2, 0);
        tap(panel, R.id.follow_playpause_btn, 1);
        double[] posted = {start};
        Flights.fly(() -> {
            double now = android.os.SystemClock.elapsedRealtime() / 1000.0;
            if (now - posted[0] > 0.2) {
                Flights.postPhoneLocation(2 * (now - start), 0, 2, 0);
                posted[0] = now;
            }
            return now - start > 25;
        }, 30);
        double phone = 2 * (android.os.SystemClock.elapsedRealtime() / 1000.0 - start);
        assertEquals("15 m behind", phone - 15, Flights.north(), 2);
        assertEquals(15, Flights.state().getAircraftLocation().getAltitude(), 1);

        tap(panel, R.id.follow_playpause_btn, 1);
        Flights.fly(() -> !activity.isMissionRunning(), 10);
    }
}

/*
 * Flies the orbit, panorama, focus, track and follow modes end to end on a simulated aircraft
 * under a Robolectric activity, with the FlightClock shadow installed. Flights.fly advances the
 * flight until its condition holds or its limit in seconds runs out. Each test starts through
 * Flights.start and puts the aircraft in the air with Flights.airborne. It then sets the mode up
 * on the panel that open returns, and reads position, yaw, altitude and flight mode back from
 * Flights. The right stick and the activity field are shared with the After hook, which centres
 * the stick and ends the flight between tests. The model property is set once for the class and
 * cleared after it.
 */
package com.alnetra.visionplus;

import static com.alnetra.visionplus.ModePanelsTest.open;
import static com.alnetra.visionplus.ModePanelsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mibelio.litchifordji.R;
import com.mibelio.lml.protocol.NetworkMessage.Action;
import com.mibelio.lml.server.RelayServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.util.function.DoubleConsumer;

import dji.common.Stick;
import dji.common.flightcontroller.FlightMode;

/** The modes the panels start, flown on the aircraft stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlightClock.class)
public class ModeFlightsTest {
    /**
     * Held in a field so the After hook can end whichever flight the test started.
     */
    private VisionPlusActivity activity;

    @BeforeClass
    public static void model() {
        // Cleared after the class, so other test classes running in the same JVM do not see it.
        System.setProperty("dji.model", "MAVIC_AIR_2");
    }

    @AfterClass
    public static void noModel() {
        System.clearProperty("dji.model");
    }

    @After
    public void land() throws InterruptedException {
        // A test that leaves the stick pushed would otherwise drive the next flight, so the stick
        // is centred before Flights.end.
        Litchi.getRemoteController().getHardwareState().setRight(new Stick(0, 0));
        Flights.end(activity);
    }

    /** The bearing of the aircraft from the point, in degrees. */
    private static double bearingFrom(double north, double east) {
        // atan2 of the east difference over the north difference gives a compass bearing, 0 north
        // and 90 east; an aircraft 10 m east of the point gives atan2(10, 0) = 90.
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
        // A radius of 12 less two taps leaves the 10 m that is checked after the flight; the
        // altitude stays at 25.
        tap(panel, R.id.poi_rad_minus, 2);
        // 12°/s: at full speed the sped-up clock's sparser ticks let the orbit drift 1.5 m outwards
        tap(panel, R.id.poi_spd_plus, 100);
        // The same button starts the orbit and, tapped again below, stops it.
        tap(panel, R.id.poi_playstop_btn, 1);

        // turned[1] keeps the last bearing and turned[0] adds up each step's change, passed
        // through normalizeLongitude. The orbit counts as flown once more than 400 degrees have
        // built up, a little over one full round of 360.
        double[] turned = {0, bearingFrom(30, 0)};
        Flights.fly(() -> {
            double bearing = bearingFrom(30, 0);
            turned[0] += VisionTools.normalizeLongitude(bearing - turned[1]);
            turned[1] = bearing;
            return Math.abs(turned[0]) > 400;
        }, 90);
        assertEquals("its radius", 10, Flights.distance(30, 0), 1.5);
        assertEquals("its altitude", 25, Flights.state().getAircraftLocation().getAltitude(), 1);

        // Stops the orbit from the panel.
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
        // Taps past the limits first pin each count to its floor and then add from there, so the
        // result does not depend on the earlier settings: 3 columns × 2 rows + 1 nadir = 7 photos.
        tap(panel, R.id.pano_numpic_minus, 30);
        tap(panel, R.id.pano_numpic_plus, 2);
        tap(panel, R.id.pano_numrows_minus, 20);
        tap(panel, R.id.pano_numrows_plus, 1);
        tap(panel, R.id.pano_nadir_minus, 5);
        tap(panel, R.id.pano_nadir_plus, 1);
        tap(panel, R.id.pano_playstop_btn, 1);

        // yaws[0] is the last yaw read and yaws[1] the total turned, summed from absolute
        // angleDifference steps; the flight ends once seven photos have been taken since the
        // start.
        double[] yaws = {Flights.yaw(), 0};
        Flights.fly(() -> {
            yaws[1] += Math.abs(VisionTools.angleDifference(yaws[0], Flights.yaw()));
            yaws[0] = Flights.yaw();
            return Litchi.getCurrentCamera().getPhotoCount() - photos >= 7;
        }, 60);
        // Flights.pass(1) gives the mode time to wind up after the last photo before its status is
        // read.
        Flights.pass(1);
        assertEquals(VisionPlusActivity.PANO_STATUS.READY, VisionPlusActivity.panoStatus);
        assertEquals("3 columns by 2 rows and a nadir", 7, Litchi.getCurrentCamera().getPhotoCount() - photos);
        // Three columns over a 360 pano are 120 degrees apart, so going from the first to the last
        // turns at least 2 × 120 = 240.
        assertTrue("turned round", yaws[1] >= 240);
        assertEquals(100, ((ProgressBar) panel.findViewById(R.id.pano_progress)).getProgress());
        assertEquals(FlightMode.GPS_ATTI, Flights.state().getFlightMode());
    }

    @Test
    public void focusTurnsTheAircraftToItsSubjectUntilStopped() throws Exception {
        activity = Flights.start("MAVIC_AIR_2");
        Flights.airborne(0, 0, 20);
        // The phone fix is posted 40 m east of home with the aircraft over home, so facing it
        // means a yaw of 90.
        Flights.postPhoneLocation(0, 40, 0, 0);
        View panel = open(activity, R.id.focus_btn);
        ((Spinner) panel.findViewById(R.id.focus_subject_sp)).setSelection(0);
        ((Switch) panel.findViewById(R.id.focus_aircraftyaw_sw)).setChecked(true);
        // With subject 0 selected and aircraft yaw switched on, the flight waits until the yaw is
        // within 2 degrees of 90.
        tap(panel, R.id.focus_playstop_btn, 1);
        Flights.fly(() -> Math.abs(VisionTools.angleDifference(Flights.yaw(), 90)) < 2, 10);
        assertEquals(VisionPlusActivity.FOCUS_STATUS.RUNNING, VisionPlusActivity.focusStatus);

        // The pilot flies on, round the subject: the aircraft keeps facing it.
        Litchi.getRemoteController().getHardwareState().setRight(new Stick(330, 0));
        // A sideways stick of 330 carries the aircraft until it is more than 15 m south.
        Flights.fly(() -> Flights.north() < -15, 20);
        // The expected yaw is the bearing from the aircraft to (0, 40): atan2(40 - east, 0 -
        // north). At north -15 and east 0 that is atan2(40, 15), about 69 degrees.
        assertEquals(0, VisionTools.angleDifference(Flights.yaw(), Math.toDegrees(Math.atan2(40 - Flights.east(), -Flights.north()))), 5);

        tap(panel, R.id.focus_playstop_btn, 1);
        // The status changes at once on stop, while the flight mode returns to GPS_ATTI only after
        // some flight time, hence the fly that follows.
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
        // Idling the main looper lets the spinner's selection take effect before track starts.
        shadowOf(Looper.getMainLooper()).idle();
        // The video's tracker has a subject east of the aircraft and starts track.
        android.location.Location subject = new android.location.Location("track");
        subject.setLatitude(Flights.latLng(0, 50).latitude);
        subject.setLongitude(Flights.latLng(0, 50).longitude);
        // The status is set to RUNNING before startTrack is called with the subject 50 m east.
        VisionPlusActivity.trackStatus = VisionPlusActivity.TRACK_STATUS.RUNNING;
        activity.startTrack(true, subject, true);
        // Locked north up, the stick forward flies north while the aircraft faces the subject.
        Litchi.getRemoteController().getHardwareState().setRight(new Stick(0, 660));
        // A full forward stick of 660 flies until the aircraft is more than 20 m north; the east
        // check shows the path did not bend toward the subject in the east.
        Flights.fly(() -> Flights.north() > 20, 20);
        assertEquals(0, Flights.east(), 1);

        // A tracking-stopped event ends the mode, and the aircraft returns to GPS_ATTI.
        activity.onTrackingStopped(new VisionPlusActivity.TrackingStoppedEvent());
        Flights.fly(() -> Flights.state().getFlightMode() == FlightMode.GPS_ATTI, 5);
    }

    @Test
    public void followStartedFromItsPanelFollowsTheMovingPhone() throws Exception {
        activity = Flights.start("MAVIC_AIR_2");
        Flights.airborne(-10, 0, 10);
        followSettings(10);
        View panel = open(activity, R.id.follow_btn);
        // followSettings(10) gives a 10 m distance and a 10 m altitude; five taps on each plus
        // take them to 15 behind and 15 up, the values checked below.
        tap(panel, R.id.follow_dist_plus, 5);
        tap(panel, R.id.follow_alt_plus, 5);
        // A first phone fix is posted before play, so follow has a subject the moment it starts.
        Flights.postPhoneLocation(0, 0, 2, 0);
        tap(panel, R.id.follow_playpause_btn, 1);
        // Each fix puts the phone 2t metres north, so after the seconds flown it stands at twice
        // that; for example, 25.2 s flown gives 50.4 m, and the aircraft should then be near 35.4
        // m north.
        double phone = 2 * follow(25, t -> Flights.postPhoneLocation(2 * t, 0, 2, 0));
        assertEquals("15 m behind", phone - 15, Flights.north(), 2);
        assertEquals(15, Flights.state().getAircraftLocation().getAltitude(), 1);

        tap(panel, R.id.follow_playpause_btn, 1);
        // Pausing from the panel ends the follow's mission run.
        Flights.fly(() -> !activity.isMissionRunning(), 10);
    }

    @Test
    public void followFollowsThePairedDeviceWhileTheLinkLastsThenThePhone() throws Exception {
        // Fine location is granted so the fixes simulated by phoneFix reach the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A local relay is started, and its host and port are written to the settings before the
        // activity starts.
        RelayServer relay = new RelayServer();
        VisionPlusActivity.settings.setRelayHost(relay.host());
        VisionPlusActivity.settings.setRelayPort(relay.port());
        followSettings(15);
        activity = Flights.start("MAVIC_AIR_2");
        Flights.airborne(-15, 0, 10);
        phoneFix(0);
        View panel = open(activity, R.id.follow_btn);

        // The panel's connect control shows the PIN; the other device pairs with it.
        panel.findViewById(R.id.dlg_follow_titlebar_connect_img).performClick();
        TextView status = panel.findViewById(R.id.dlg_follow_titlebar_connect_tv);
        Flights.fly(() -> status.getText().toString().startsWith("Authenticating… PIN "), 10);
        // The PIN is the number after the status prefix, and the device sends it back in an
        // AUTH_REQUEST.
        int pin = Integer.parseInt(status.getText().toString().substring("Authenticating… PIN ".length()));
        try (Socket device = new Socket(relay.host(), relay.port())) {
            // A 10 s read timeout keeps a missing welcome message from hanging the test.
            device.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(device.getInputStream());
            DataOutputStream out = new DataOutputStream(device.getOutputStream());
            // The relay opens with a WELCOME action and a payload with a length prefix, which is
            // skipped.
            assertEquals(Action.WELCOME.getValue(), in.readInt());
            in.skipBytes(in.readInt());
            // Each message is an int action, an int payload length and then the payload: 4 bytes
            // here for the int PIN.
            out.writeInt(Action.AUTH_REQUEST.getValue());
            out.writeInt(4);
            out.writeInt(pin);
            Flights.fly(() -> status.getText().toString().equals("Paired"), 10);

            // It walks 50 m north; the aircraft follows it at the panel's distance.
            tap(panel, R.id.follow_playpause_btn, 1);
            // The device walks 2 m/s north and stops at 50 m. Each GPS payload is 48 bytes:
            // latitude, longitude, a zero, 2 while walking and 0 once stopped, then the elapsed
            // time as a long and finally 4, so 5 × 8 + 8 = 48.
            follow(35, t -> {
                double north = Math.min(50, 2 * t);
                LatLng at = Flights.latLng(north, 0);
                try {
                    out.writeInt(Action.GPS.getValue());
                    out.writeInt(48);
                    out.writeDouble(at.latitude);
                    out.writeDouble(at.longitude);
                    out.writeDouble(0);
                    out.writeDouble(north < 50 ? 2 : 0);
                    out.writeLong(SystemClock.elapsedRealtime());
                    out.writeDouble(4);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            // 35 s at 2 m/s would reach 70 m, but the walk is capped at 50 m, so the aircraft
            // settles 15 m short of it, at 35 m.
            assertEquals("15 m behind the device", 50 - 15, Flights.north(), 2);
        }

        // The link ends: the aircraft follows the phone again.
        Flights.fly(() -> status.getVisibility() == View.GONE, 10);
        // Leaving the try block closes the socket and ends the link. Once the status label is
        // hidden, only the phone's fixes at home remain, and the aircraft settles 15 m south of
        // them.
        follow(35, t -> phoneFix(0));
        assertEquals("15 m behind the phone", -15, Flights.north(), 2);
        tap(panel, R.id.follow_playpause_btn, 1);
        relay.close();
    }

    /** Follow at that distance behind, 10 m up, at a fixed heading, without terrain. */
    private static void followSettings(int distance) {
        // Altitude, heading, heading mode and terrain are the same for every follow test, so the
        // distance is the only argument.
        Settings s = VisionPlusActivity.settings;
        s.setFollowDist(distance);
        s.setFollowAlt(10);
        s.setFollowHeading(180);
        s.setFollowHeadingMode(0);
        s.setFollowTerrain(false);
    }

    /**
     * Flies that many seconds of the app's clock from now, handing the fix the seconds since then
     * every 0.2 s; the seconds flown.
     */
    private static double follow(double seconds, DoubleConsumer fix) throws InterruptedException {
        // Times are read in seconds from elapsedRealtime, and sent starts at 0, so the first check
        // hands a fix unless the clock reads under 0.2 s.
        double start = SystemClock.elapsedRealtime() / 1000.0;
        double[] sent = {0};
        Flights.fly(() -> {
            double now = SystemClock.elapsedRealtime() / 1000.0;
            if (now - sent[0] > 0.2) {
                fix.accept(now - start);
                sent[0] = now;
            }
            // fly is given five seconds more than the requested span, so the time check here ends
            // the loop before fly's own limit does.
            return now - start > seconds;
        }, seconds + 5);
        // The seconds actually flown are returned, which can pass the request by a tick, so
        // callers scale from this value rather than from the request.
        return SystemClock.elapsedRealtime() / 1000.0 - start;
    }

    /** The phone's own location, metres north of home, from its location manager. */
    private static void phoneFix(double north) {
        LatLng at = Flights.latLng(north, 0);
        // The fix is delivered through Robolectric's shadow of the location manager and stamped
        // with the current elapsed time.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(ServicesTest.fix(LocationManager.GPS_PROVIDER, at.latitude, at.longitude,
                SystemClock.elapsedRealtime(), 5));
    }
}

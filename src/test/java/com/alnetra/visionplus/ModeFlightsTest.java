package com.alnetra.visionplus;

import static com.alnetra.visionplus.ModePanelsTest.open;
import static com.alnetra.visionplus.ModePanelsTest.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;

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
        activity = Flights.start("MAVIC_AIR_2");
        Flights.airborne(10, 0, 20);
        activity.poiLocation = Flights.latLng(30, 0);
        View panel = open(activity, R.id.orbit_btn);
        ((OrbitDialogFragment) activity.getFragmentManager().findFragmentByTag("mode_panel")).setRadiusAndAltitude(12, 25);
        tap(panel, R.id.poi_rad_minus, 2);
        tap(panel, R.id.poi_spd_plus, 200);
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
        Flights.fly(() -> !activity.isMissionRunning(), 10);
        assertEquals(FlightMode.GPS_ATTI, Flights.state().getFlightMode());
    }
}

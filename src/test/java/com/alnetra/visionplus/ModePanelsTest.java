/*
 * Checks the mode panels on a Robolectric activity. The open helper taps a mode button, runs the
 * pending fragment transactions, idles the main looper and returns the view of the DialogFragment
 * tagged mode_panel; tap clicks a panel control repeatedly and idles once at the end. The tests
 * cover the app mode each panel sets, the orbit centre and circle on the map, saving and loading
 * under a name, and closing panels. They also cover track settings read back after a fresh
 * Application onCreate, the clamping of orbit and pano entries, and the photo count shown on the
 * pano start button.
 */
package com.alnetra.visionplus;

import static com.alnetra.visionplus.CoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.mibelio.litchifordji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The mode panels, opened from the main screen's mode buttons, and the modes they run. */
@RunWith(RobolectricTestRunner.class)
public class ModePanelsTest {
    static VisionPlusActivity start() throws Exception {
        // Builds and sets up the activity, then waits until Litchi's flight controller exists
        // before any panel is opened.
        VisionPlusActivity activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        await(() -> Litchi.getFlightController() != null);
        return activity;
    }

    /** Taps the mode button and gives the panel it opens. */
    static View open(VisionPlusActivity activity, int button) {
        activity.findViewById(button).performClick();
        // The panel arrives through a fragment transaction; until that runs and the looper idles,
        // a lookup by tag would find nothing.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("mode_panel")).getView();
    }

    static void tap(View panel, int id, int times) {
        for (int i = 0; i < times; i++) {
            panel.findViewById(id).performClick();
        }
        // Idles once after all the clicks, so updates posted by every tap are applied before the
        // caller reads the panel.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theModeFollowsTheOpenPanelAndTheOrbitsCentreIsSetOnTheMap() throws Exception {
        VisionPlusActivity activity = Planning.start(0);
        View orbit = open(activity, R.id.orbit_btn);
        assertEquals(VisionPlusActivity.APP_MODE.ORBIT, VisionPlusActivity.appMode);
        // Saving with no centre set shows the orbit_no_centre toast instead of saving.
        Planning.click(activity, R.id.save_btn);
        assertEquals(activity.getString(R.string.orbit_no_centre), ShadowToast.getTextOfLatestToast());
        LatLng centre = Planning.at(30, 0);
        Planning.tap(activity, centre);
        // In orbit mode a map tap sets poiLocation and draws a circle instead of adding a
        // waypoint.
        assertEquals(centre, activity.poiLocation);
        assertTrue(activity.waypoints.isEmpty());
        List<Circle> circles = Planning.google(activity).getCircles();
        // The newest circle on the map is the orbit's, and its radius follows poiRadius after
        // three plus taps.
        Circle circle = circles.get(circles.size() - 1);
        assertEquals(centre, circle.getCenter());
        tap(orbit, R.id.poi_rad_plus, 3);
        assertEquals(VisionPlusActivity.settings.poiRadius, circle.getRadius(), 0.01);

        // Saved under a name, changed, and loaded back: the open panel shows what is loaded.
        Planning.saveAs(activity, "Lake");
        // The values at save time are kept for comparison; the panel taps and the map tap below
        // change the plan away from them.
        float radius = VisionPlusActivity.settings.poiRadius;
        float altitude = VisionPlusActivity.settings.poiAlt;
        tap(orbit, R.id.poi_rad_minus, 5);
        tap(orbit, R.id.poi_alt_plus, 5);
        Planning.tap(activity, Planning.at(-20, 10));
        Planning.load(activity, "Lake");
        assertEquals(centre, activity.poiLocation);
        assertEquals(centre, circle.getCenter());
        // The seek bars show the loaded values: the radius as its int, and the altitude less 5, so
        // progress 0 is the 5 m minimum checked in outOfRangeEntriesAreHeldToTheirLimits.
        assertEquals((int) radius, ((SeekBar) orbit.findViewById(R.id.poi_radius_sb)).getProgress());
        assertEquals((int) altitude - 5, ((SeekBar) orbit.findViewById(R.id.poi_altitude_sb)).getProgress());
        // One plus after the load adds to the loaded radius, so the panel works from what was
        // loaded.
        tap(orbit, R.id.poi_rad_plus, 1);
        assertEquals(radius + 1, VisionPlusActivity.settings.poiRadius, 0.01);

        // Closed, the map plans waypoints again; a waypoint tool closes the track panel.
        tap(orbit, R.id.dlg_poi_titlebar_close_img, 1);
        assertEquals(VisionPlusActivity.APP_MODE.WAYPOINT, VisionPlusActivity.appMode);
        Planning.tap(activity, Planning.at(50, 0));
        // Back in waypoint mode, a map tap adds a waypoint again.
        assertEquals(1, activity.waypoints.size());
        // Back on the panel leaves the orbit as the close control does.
        open(activity, R.id.orbit_btn);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("mode_panel")).getDialog().onBackPressed();
        // The idle lets the dismissal finish before the map is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        Planning.tap(activity, Planning.at(60, 0));
        assertEquals(2, activity.waypoints.size());
        open(activity, R.id.track_btn);
        assertEquals(VisionPlusActivity.APP_MODE.TRACK, VisionPlusActivity.appMode);
        // mission_btn returns to waypoint mode and removes the open mode_panel.
        Planning.click(activity, R.id.mission_btn);
        assertEquals(VisionPlusActivity.APP_MODE.WAYPOINT, VisionPlusActivity.appMode);
        assertNull(activity.getFragmentManager().findFragmentByTag("mode_panel"));
    }

    @Test
    public void trackSettingsAreSaved() throws Exception {
        VisionPlusActivity activity = start();
        View panel = open(activity, R.id.track_btn);
        // The speed is read as an int before three minus taps; ending 3 lower shows that each tap
        // steps by 1.
        int speed = (int) VisionPlusActivity.settings.trackJoySpeed;
        tap(panel, R.id.track_maxjoystickspeed_minus, 3);
        ((Spinner) panel.findViewById(R.id.track_courselock_sp)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        ((Litchi) RuntimeEnvironment.getApplication()).onCreate();
        // The values are read after Litchi's onCreate has run again on the application.
        assertEquals(speed - 3, (int) VisionPlusActivity.settings.trackJoySpeed);
        assertEquals(2, VisionPlusActivity.settings.trackJoyRef);
    }

    @Test
    public void outOfRangeEntriesAreHeldToTheirLimits() throws Exception {
        VisionPlusActivity activity = start();
        open(activity, R.id.orbit_btn);
        OrbitDialogFragment orbit = (OrbitDialogFragment) activity.getFragmentManager().findFragmentByTag("mode_panel");
        orbit.setRadiusAndAltitude(900, 2);
        assertEquals(500, VisionPlusActivity.settings.poiRadius, 0);
        // 900 and 2 are clamped to 500 and 5. The speed follows later, hence the await: 10 m/s /
        // 500 m = 0.02 rad/s, about 1.15 deg/s, held as 1.1.
        assertEquals(5, VisionPlusActivity.settings.poiAlt, 0);
        // At 500 m the aircraft's top speed of 10 m/s along the circle is 1.1 deg/s.
        await(() -> VisionPlusActivity.settings.poiSpeed == 1.1f);

        View pano = open(activity, R.id.pano_btn);
        // Nine nadir taps stop at 4, and twenty minus taps on rows stop at 1.
        tap(pano, R.id.pano_nadir_plus, 9);
        assertEquals(4, VisionPlusActivity.settings.panoNadirs);
        tap(pano, R.id.pano_numrows_minus, 20);
        assertEquals(1, VisionPlusActivity.settings.panoRows);
    }

    @Test
    public void thePanoPanelCountsThePhotosItsSettingsTake() throws Exception {
        VisionPlusActivity activity = start();
        Settings s = VisionPlusActivity.settings;
        // 3 columns × 2 rows + 1 nadir = 7 photos in grid pattern 0.
        s.setNumPics(3);
        s.setPanoRows(2);
        s.setPanoWidth(360);
        s.setPanoHeight(120);
        s.setPanoNadirs(1);
        s.setPanoGridPattern(0);
        View pano = open(activity, R.id.pano_btn);
        Button start = pano.findViewById(R.id.pano_playstop_btn);
        assertEquals("Start (7 photos)", start.getText().toString());
        // Steep rows take fewer columns in grid pattern 1: the Mavic 2 Pro's rows at 25 and -35
        // degrees take ceil(cos(25) * 8) = 8 and ceil(cos(35) * 8) = 7.
        tap(pano, R.id.pano_numpic_plus, 5);
        ((Spinner) pano.findViewById(R.id.pano_gridpattern_sp)).setSelection(1);
        // Five plus taps take the columns to 8; in pattern 1 the two rows take 8 and 7, which is
        // 15, and the nadir makes 16.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Start (16 photos)", start.getText().toString());
        // A pano narrower than a full circle takes no nadir shots.
        tap(pano, R.id.pano_width_minus, 1);
        // One minus on the width makes the pano narrower than 360, which clears the nadirs to 0
        // and disables their plus button: 16 - 1 = 15.
        assertEquals(0, s.panoNadirs);
        assertFalse(pano.findViewById(R.id.pano_nadir_plus).isEnabled());
        assertEquals("Start (15 photos)", start.getText().toString());
    }
}

/*
 * Pins the field limits, the heading maths, the pre-flight checks and the file header on a
 * Robolectric activity, plus the index bookkeeping of IndexedLinkedHashMap. Most tests plan
 * waypoints through MissionDialogsTest.plan and push a field past its limit directly on the
 * WaypointState. They then open the matching dialog with a map tap and check that opening it, or
 * tapping its controls, holds the value in range. The report test calls showMissionInfo after
 * changing waypoint coordinates or the flight controller's home, and reads the dialog's message
 * and its OK button. Settings are static on VisionPlusActivity and are set just before the step
 * that reads them.
 */
package com.alnetra.visionplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.alnetra.visionplus.util.IndexedLinkedHashMap;
import com.mibelio.litchifordji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import dji.common.model.LocationCoordinate2D;

/**
 * The rules the planning jobs rest on: the limits of each field, the heading computations, the
 * pre-flight report's checks and the mission file's header.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionRulesTest {
    @Test
    public void theMarkerDialogKeepsEachFieldInItsLimits() throws Exception {
        // Altitude 600 and speed 20 are set beyond their limits before the dialog opens, so the
        // values 500 and 15 asserted next come from showing the waypoint in the dialog.
        VisionPlusActivity activity = MissionDialogsTest.plan(new double[] {50, 0}, new double[] {50, 80});
        WaypointState state = activity.waypoints.getValueByIndex(1);
        state.waypoint.altitude = 600;
        state.speed = 20;
        VisionPlusActivity.settings.setGsPathMode(0);
        // Tapping the first waypoint's position opens its marker dialog.
        Planning.tap(activity, Planning.at(50, 0));
        WaypointMarkerDialog dialog = Planning.dialog(activity);
        assertEquals(500f, state.waypoint.altitude, 0);
        assertEquals(15f, state.speed, 0);
        // Plus at the 500 maximum leaves the altitude at 500.
        Planning.click(dialog, R.id.marker_alt_plus, 1);
        assertEquals(500f, state.waypoint.altitude, 0);

        // Gimbal pitch -90..30, entered with gimbal control 2; the actions repeat 1..15 times.
        Planning.select(dialog, R.id.marker_gimbalctrl_sp, 2);
        // Typed text is applied as it is entered: -45 lies within -90..30 and is stored, while
        // -100 lies outside and leaves -45 in place.
        Planning.type(dialog, R.id.marker_gimbalctrl_et, "-45");
        assertEquals(-45, state.gimbalPitch);
        Planning.type(dialog, R.id.marker_gimbalctrl_et, "-100");
        assertEquals(-45, state.gimbalPitch);
        // Without gimbal control the field shows N/A, and the pitch is kept.
        Planning.select(dialog, R.id.marker_gimbalctrl_sp, 0);
        assertEquals(-45, state.gimbalPitch);
        // After 16, which is past the 1..15 range, the count reads 1 and not 15; 3 is stored as
        // typed.
        Planning.type(dialog, R.id.marker_actions_repeat_et, "16");
        assertEquals(1, state.waypoint.actionRepeatTimes);
        Planning.type(dialog, R.id.marker_actions_repeat_et, "3");
        assertEquals(3, state.waypoint.actionRepeatTimes);

        // At most 15 actions.
        Planning.click(dialog, R.id.marker_actions_add, 17);
        // Seventeen add taps stop at 15 actions, and the label shows the same count.
        assertEquals(15, state.waypoint.waypointActions.size());
        assertEquals("Actions: 15", Planning.text(dialog, R.id.marker_actions_tv));

        // The POI dialog: -200..500.
        Planning.click(activity, R.id.poi_btn);
        // The first tap in POI mode adds a POI at (0, 40). A value of -250 is then set on it
        // directly, and a second tap on the same spot opens its dialog, which raises the altitude
        // to -200.
        Planning.tap(activity, Planning.at(0, 40));
        activity.pois.getValueByIndex(1).altitude = -250;
        Planning.tap(activity, Planning.at(0, 40));
        WaypointPoiDialog poiDialog = Planning.dialog(activity);
        assertEquals(-200f, activity.pois.getValueByIndex(1).altitude, 0);
        // Minus at the -200 minimum changes nothing.
        Planning.click(poiDialog, R.id.gspoi_alt_minus, 1);
        assertEquals(-200f, activity.pois.getValueByIndex(1).altitude, 0);
    }

    @Test
    public void headingsComeFromTheCircleOrFaceThePoi() throws Exception {
        // The waypoints sit at (10, 0) and (60, 0) and the POI at (-50, 0); waypoint 2 is tied to
        // the POI with curved turned off.
        VisionPlusActivity activity = MissionDialogsTest.plan(new double[] {10, 0}, new double[] {60, 0});
        Planning.click(activity, R.id.poi_btn);
        Planning.tap(activity, Planning.at(-50, 0));
        WaypointState state = activity.waypoints.getValueByIndex(2);
        state.poi = activity.pois.getValueByIndex(1);
        state.curved = false;
        // Facing the POI due south.
        assertEquals(180, Math.abs(activity.computeHeading(state, state.poi)));
        // refreshMissionHeadings writes the computed POI heading into the waypoint. The absolute
        // value accepts either sign, since due south can be stored as 180 or -180.
        activity.refreshMissionHeadings(false);
        assertEquals(180, Math.abs(state.waypoint.heading));

        // A touch left of the circle's centre turns it to 270 degrees, stored as -90, and frees
        // the waypoint from its POI.
        Planning.tap(activity, Planning.at(60, 0));
        // Tapping waypoint 2 opens its marker dialog. The touch point (0, centre) is the middle of
        // the circle's left edge, where centre is half the circle's size taken from the dimension
        // resource.
        WaypointMarkerDialog dialog = Planning.dialog(activity);
        View circle = dialog.getView().findViewById(R.id.marker_heading_circle_overlay);
        float centre = activity.getResources().getDimension(R.dimen.marker_heading_circle_size) / 2;
        // A down and an up at the same point and time count as a tap on the circle overlay.
        long down = SystemClock.uptimeMillis();
        circle.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, centre, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 0, centre, 0));
        assertEquals(-90, state.waypoint.heading);
        // Setting the heading from the circle also turns curved on. normalizeHeading maps the
        // stored -90 back to 270 for display.
        assertTrue(state.curved);
        assertNull(state.poi);
        assertEquals(270f, WaypointMarkerDialog.normalizeHeading(-90), 0);

        // The heading bar dragged to its end, 360, is north: 0.
        SeekBar bar = dialog.getView().findViewById(R.id.marker_heading_sb);
        // Progress is set directly and the stop-tracking callback is called by hand, because
        // setProgress alone is not a user drag; a full 360 is then stored as 0.
        bar.setProgress(360);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0, state.waypoint.heading);
    }

    @Test
    public void theReportChecksLegsAndHomeThenShowsTheMission() throws Exception {
        // The second waypoint is moved to (50, 0.3), a leg shorter than the 0.6 m minimum, so the
        // report names waypoints 1 and 2.
        VisionPlusActivity activity = MissionDialogsTest.plan(new double[] {50, 0}, new double[] {50, 100});
        // Legs must be 0.6 to 1999 m.
        activity.waypoints.getValueByIndex(2).waypoint.coordinate = new LocationCoordinate2D(
                Planning.at(50, 0.3).latitude, Planning.at(50, 0.3).longitude);
        activity.showMissionInfo(1, null);
        WaypointMissionInfoDialog report = Planning.dialog(activity);
        assertEquals("Waypoints 1 and 2 must be (0.6,1999)m apart", Planning.text(report, R.id.gsreport_message));
        // A failed check leaves OK disabled, so the mission cannot be started from the report.
        assertFalse(report.getView().findViewById(R.id.gsreport_ok_btn).isEnabled());

        activity.waypoints.getValueByIndex(2).waypoint.coordinate = new LocationCoordinate2D(
                Planning.at(50, 100).latitude, Planning.at(50, 100).longitude);
        // With the leg restored to 100, a home at (0, 0) produces the missing-home message.
        Litchi.getFlightController().getState().setHomeLocation(new LocationCoordinate2D(0, 0));
        activity.showMissionInfo(1, null);
        report = Planning.dialog(activity);
        assertEquals("No home point or aircraft position", Planning.text(report, R.id.gsreport_message));

        Litchi.getFlightController().getState().setHomeLocation(new LocationCoordinate2D(Planning.HOME_LAT, Planning.HOME_LNG));
        // The speed is set to 5 and the stats are refreshed before the report is built: 100 m / 5
        // m/s gives the 20 s the message starts with.
        VisionPlusActivity.settings.setGsHorizontalSpeed(5);
        activity.refreshMissionStats();
        activity.showMissionInfo(1, null);
        report = Planning.dialog(activity);
        // 100 m at the cruising speed; the start is open.
        String message = Planning.text(report, R.id.gsreport_message);
        assertTrue(message, message.startsWith("Flight time: 20s\nDistance: 100m"));
        // Once both checks pass, OK is enabled.
        assertTrue(report.getView().findViewById(R.id.gsreport_ok_btn).isEnabled());
    }

    @Test
    public void theBatchMinimumDistanceSkipsOneAndTwoMetres() throws Exception {
        VisionPlusActivity activity = MissionDialogsTest.plan(new double[] {50, 0}, new double[] {50, 80});
        Planning.click(activity, R.id.batch_btn);
        // The batch button opens a WaypointMarkerDialog as well, and that dialog holds the
        // minimum-distance setting.
        WaypointMarkerDialog dialog = Planning.dialog(activity);
        Planning.click(dialog, R.id.marker_mindist_plus, 1);
        // From 0, one plus lands on 3 and one minus goes straight back to 0, so 1 and 2 are never
        // stored.
        assertEquals(3f, VisionPlusActivity.settings.gsMinDist, 0);
        Planning.click(dialog, R.id.marker_mindist_minus, 1);
        assertEquals(0f, VisionPlusActivity.settings.gsMinDist, 0);
        assertEquals("Min. distance: optimized (2 waypoints)", Planning.text(dialog, R.id.marker_mindrawdist_tv));
    }

    @Test
    public void aFileWithoutTheMissionHeaderLeavesThePlanAlone() throws Exception {
        VisionPlusActivity activity = MissionDialogsTest.plan(new double[] {50, 0});
        // The text file goes into the directory a save uses, found as the parent of a throwaway
        // save named x.
        File file = new File(activity.save("x").getParentFile(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello world".getBytes("US-ASCII"));
        }
        // Without the header, loadMission keeps the one planned waypoint instead of replacing the
        // plan.
        activity.loadMission(file.getPath());
        assertEquals(1, activity.waypoints.size());
    }

    @Test
    public void theWaypointMapKeepsOneIndexForEachKeyItHolds() {
        // Keys are numbered from 1 in insertion order, so a gets 1, b gets 2 and c gets 3.
        IndexedLinkedHashMap<String, Integer> map = new IndexedLinkedHashMap<>();
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        // A key put again keeps its index.
        map.put("a", 4);
        assertEquals(1, (int) map.getIndexOfKey("a"));
        // The last key removed leaves no index behind, and removing an unknown key changes nothing.
        map.remove("c");
        // After c is removed, index 3 and c's own lookup are both null, and the freed index goes
        // to the next key put: d lands at 3.
        assertNull(map.getKeyByIndex(3));
        assertNull(map.getIndexOfKey("c"));
        // remove returns null for a key that was never put.
        assertNull(map.remove("x"));
        map.put("d", 5);
        assertEquals("d", map.getKeyByIndex(3));
        assertEquals(5, (int) map.getValueByIndex(3));
    }
}

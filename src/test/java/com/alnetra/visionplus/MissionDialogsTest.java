/*
 * Robolectric tests that plan waypoints and POIs on the main screen through Planning. Its helpers
 * tap at (north, east) metre offsets, click a view a given number of times and pick a spinner
 * position. Each test then checks what the dialogs changed: the activity's waypoints and pois
 * maps, VisionPlusActivity.settings, and the mission the flight controller runs. Both maps are
 * read by 1-based index in the order planned. Tapping an existing marker opens its dialog instead
 * of adding a point. Planning.dialog returns the dialog now shown.
 */
package com.alnetra.visionplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.mibelio.litchifordji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import dji.common.mission.waypoint.WaypointActionType;

/**
 * The planning dialogs, opened from the main screen (Mapbox map): the marker dialog for one
 * waypoint and for all, the POI dialog, the mission settings and the pre-flight report.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionDialogsTest {
    /** Starts the app and plans waypoints at these (north, east) metres, 40 m up. */
    static VisionPlusActivity plan(double[]... points) throws InterruptedException {
        // Each tap at a free spot adds one waypoint, in the order given.
        VisionPlusActivity activity = Planning.start(2);
        for (double[] point : points) {
            Planning.tap(activity, Planning.at(point[0], point[1]));
        }
        return activity;
    }

    @Test
    public void theMarkerDialogChangesAWaypointsAltitudeSpeedAndAction() throws Exception {
        VisionPlusActivity activity = plan(new double[] {50, 0}, new double[] {50, 80});
        WaypointState second = activity.waypoints.getValueByIndex(2);
        // Tapping the second marker opens the marker dialog on that waypoint's own state object.
        Planning.tap(activity, Planning.at(50, 80));
        WaypointMarkerDialog dialog = Planning.dialog(activity);
        assertSame(second, dialog.waypointState);

        // Going by the assertions, five presses take the altitude from 30 to 35, at 1 m a press.
        Planning.click(dialog, R.id.marker_alt_plus, 5);
        // Twenty-five presses take the speed from 0 to 2.5, at 0.1 a press.
        Planning.click(dialog, R.id.marker_spd_plus, 25);
        Planning.click(dialog, R.id.marker_actions_add, 1);
        // Spinner position 1 makes the added action START_TAKE_PHOTO.
        Planning.select(dialog, R.id.marker_action_sp, 1);

        assertEquals(35f, second.waypoint.altitude, 0.01);
        assertEquals(2.5f, second.speed, 0.01);
        assertEquals(1, second.waypoint.waypointActions.size());
        assertEquals(WaypointActionType.START_TAKE_PHOTO, second.waypoint.waypointActions.get(0).actionType);
        assertEquals("Altitude: 35.0m", Planning.text(dialog, R.id.marker_altitude_tv));
        // The first waypoint keeps 30, so the dialog changed only its own waypoint.
        assertEquals(30f, activity.waypoints.getValueByIndex(1).waypoint.altitude, 0.01);
    }

    @Test
    public void theBatchDialogChangesAllWaypoints() throws Exception {
        VisionPlusActivity activity = plan(new double[] {50, 0}, new double[] {50, 80}, new double[] {0, 80});
        // Set directly, so the test can check that the batch dialog leaves speeds it was not asked
        // to change.
        activity.waypoints.getValueByIndex(3).speed = 4;
        Planning.click(activity, R.id.batch_btn);
        WaypointMarkerDialog dialog = Planning.dialog(activity);
        // Mode 1 is the marker dialog's batch form, opened from the batch button.
        assertEquals(1, dialog.mode);

        // Twelve presses lift every waypoint from 30 to 42.
        Planning.click(dialog, R.id.marker_alt_plus, 12);
        Planning.click(dialog, R.id.marker_actions_add, 2);
        Planning.click(dialog, R.id.marker_batch_ok, 1);

        for (WaypointState state : activity.waypoints.values()) {
            assertEquals(42f, state.waypoint.altitude, 0.01);
            assertEquals(2, state.waypoint.waypointActions.size());
            // Only the second of the two added actions is checked. It has the STAY type.
            assertEquals(WaypointActionType.STAY, state.waypoint.waypointActions.get(1).actionType);
        }
        // What the dialog didn't change stays as it was.
        assertEquals(4f, activity.waypoints.getValueByIndex(3).speed, 0.01);
        assertEquals(0f, activity.waypoints.getValueByIndex(1).speed, 0.01);
    }

    @Test
    public void aPoiIsAddedItsAltitudeSetAndAWaypointFacesIt() throws Exception {
        VisionPlusActivity activity = plan(new double[] {0, 60});
        // The POI button switches taps from adding waypoints to adding POIs. The waypoint count
        // staying at 1 below shows this.
        Planning.click(activity, R.id.poi_btn);
        Planning.tap(activity, Planning.at(0, 120));
        assertEquals(1, activity.pois.size());
        assertEquals(1, activity.waypoints.size());

        Planning.tap(activity, Planning.at(0, 120));
        WaypointPoiDialog poiDialog = Planning.dialog(activity);
        // Seven presses give the POI 7 m, at 1 m a press from 0.
        Planning.click(poiDialog, R.id.gspoi_alt_plus, 7);
        assertEquals(7f, activity.pois.getValueByIndex(1).altitude, 0.01);
        assertEquals("POI 1", Planning.text(poiDialog, R.id.dlg_gspoi_titlebar_title_tv));

        // The waypoint's "POI" choice turns it to face the POI (due east) and points the gimbal at it.
        Planning.tap(activity, Planning.at(0, 60));
        WaypointMarkerDialog dialog = Planning.dialog(activity);
        Planning.select(dialog, R.id.marker_focusnum_sp, 1);
        WaypointState state = activity.waypoints.getValueByIndex(1);
        assertSame(activity.pois.getValueByIndex(1), state.poi);
        assertEquals(90, state.waypoint.heading);
        Planning.select(dialog, R.id.marker_gimbalctrl_sp, 1);
        // This matches looking down from the waypoint's 30 m to the POI's 7 m, 60 m away: atan(23
        // / 60) ≈ 21°.
        assertEquals(-21, state.gimbalPitch);

        // Deleting the POI frees the waypoint.
        Planning.tap(activity, Planning.at(0, 120));
        Planning.click(Planning.dialog(activity), R.id.dlg_gspoi_delete_img, 1);
        assertTrue(activity.pois.isEmpty());
        // Deleting the POI clears the waypoint's reference to it.
        assertNull(state.poi);
    }

    @Test
    public void theMissionSettingsChangePathModeAndFinishAction() throws Exception {
        VisionPlusActivity activity = plan(new double[] {50, 0}, new double[] {50, 80}, new double[] {0, 80});
        Planning.click(activity, R.id.mission_btn);
        WaypointMissionInfoDialog dialog = Planning.dialog(activity);
        // Mode 0 is the settings page. The next button turns the same dialog type into the report,
        // mode 1.
        assertEquals(0, dialog.getMode());

        // Spinner positions are stored as-is, in the static settings.
        Planning.select(dialog, R.id.gs_missionsettings_pathmode_sp, 1);
        Planning.select(dialog, R.id.gs_missionsettings_finishaction_sp, 3);

        assertEquals(1, VisionPlusActivity.settings.gsPathMode);
        assertEquals(3, VisionPlusActivity.settings.gsFinishAction);
        // "Back to 1" closes the mission line.
        List<LatLng> line = Planning.missionLine(activity);
        // Three waypoints plus the first one again make four points, with the last equal to the
        // first.
        assertEquals(4, line.size());
        assertEquals(line.get(0), line.get(3));
    }

    @Test
    public void theReportRefusesOneWaypointOrTooFewSatellites() throws Exception {
        VisionPlusActivity activity = plan(new double[] {50, 0});
        Planning.click(activity, R.id.mission_btn);
        Planning.click(Planning.dialog(activity), R.id.gs_missionsettings_next_btn, 1);
        WaypointMissionInfoDialog report = Planning.dialog(activity);
        assertEquals(1, report.getMode());
        assertEquals("A mission needs at least 2 waypoints", Planning.text(report, R.id.gsreport_message));
        assertFalse(report.getView().findViewById(R.id.gsreport_ok_btn).isEnabled());

        // The second waypoint removes the first reason for refusal, so the satellite count is what
        // the report rejects next.
        Planning.tap(activity, Planning.at(50, 80));
        Litchi.getFlightController().getState().setSatelliteCount(5);
        // Reopens the report directly in mode 1, without going through the settings page.
        activity.showMissionInfo(1, null);
        report = Planning.dialog(activity);
        assertEquals("Not enough GPS satellites", Planning.text(report, R.id.gsreport_message));
        assertFalse(report.getView().findViewById(R.id.gsreport_ok_btn).isEnabled());
    }

    @Test
    public void theReportWarnsOfTheAircraftsBatteryBelowHalf() throws Exception {
        VisionPlusActivity activity = plan(new double[] {50, 0}, new double[] {50, 80});
        String low = activity.getString(R.string.gs_takeoff_batterylow);
        // report reopens the dialogs on each poll, so every check reads a report built from the
        // current battery value.
        Planning.await(() -> !report(activity).contains(low));
        // Below half, a warning that leaves the start open.
        Litchi.getProduct().getBattery().setChargeRemainingInPercent(30);
        Planning.await(() -> report(activity).contains(low));
        // The warning does not disable OK, unlike the refusals above.
        assertTrue(Planning.dialog(activity).getView().findViewById(R.id.gsreport_ok_btn).isEnabled());
    }

    /** The pre-flight report's message, opened from the mission settings as a pilot does. */
    private static String report(VisionPlusActivity activity) {
        Planning.click(activity, R.id.mission_btn);
        Planning.click(Planning.dialog(activity), R.id.gs_missionsettings_next_btn, 1);
        return Planning.text(Planning.dialog(activity), R.id.gsreport_message);
    }

    @Test
    public void theReportsOkStartsAGoodMissionOnTheFlightController() throws Exception {
        VisionPlusActivity activity = plan(new double[] {50, 0}, new double[] {50, 80});
        activity.waypoints.getValueByIndex(2).speed = 6;
        Planning.click(activity, R.id.mission_btn);
        Planning.click(Planning.dialog(activity), R.id.gs_missionsettings_next_btn, 1);
        WaypointMissionInfoDialog report = Planning.dialog(activity);
        assertTrue(report.getView().findViewById(R.id.gsreport_ok_btn).isEnabled());
        Planning.click(report, R.id.gsreport_ok_btn, 1);
        // The mission is stopped in finally, so a running mission never outlives a failed
        // assertion.
        try {
            assertTrue(activity.isMissionRunning());
            // The flight controller flies the planned waypoints, keyed by their markers.
            assertEquals(activity.waypoints.keySet(), activity.missionWaypoints.keySet());
            MissionWaypoint second = activity.missionWaypoints.getValueByIndex(2);
            assertSame(activity.waypoints.getValueByIndex(2).waypoint, second.getWaypoint());
            // The speed set on the planned waypoint is carried into the mission waypoint's custom
            // speed.
            assertEquals(6f, second.getCustomSpeed(), 0);
            // Planning is blocked while it flies.
            Planning.tap(activity, Planning.at(-50, -50));
            assertEquals(2, activity.waypoints.size());
        } finally {
            activity.stopMission();
        }
    }
}

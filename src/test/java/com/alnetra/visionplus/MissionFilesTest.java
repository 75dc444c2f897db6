/*
 * Drives the mission-file round trip through the UI on a Robolectric activity. A three-waypoint
 * plan with one POI is built and one waypoint's fields are set by hand, then the plan is saved
 * twice under different names with back-dated modification times so the list order is known. The
 * load dialog is opened from the main screen, and the list and names helpers read its ListView's
 * adapter to check order, sorting and search. Loading the first match replaces a changed plan, and
 * a second dialog deletes one file after a confirmation. The finish action lives in the static
 * settings shared with the activity, so it is set before the save and changed before the load to
 * show which value wins.
 */
package com.alnetra.visionplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alnetra.visionplus.manager.FileManager;
import com.mibelio.litchifordji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import app.flightlist.LoaderItem;
import dji.common.mission.waypoint.WaypointAction;
import dji.common.mission.waypoint.WaypointActionType;
import dji.common.mission.waypoint.WaypointTurnMode;

/**
 * Missions on file: saved from the main screen, listed, searched and sorted in LoadMissionDialog,
 * loaded back as they were, and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionFilesTest {
    /**
     * The list is looked up by id on every call, so callers always read whatever adapter is
     * currently set on it after sorting or filtering.
     */
    private static ListView list(LoadMissionDialog dialog) {
        return dialog.getView().findViewById(R.id.gsload_lv);
    }

    /**
     * Collects the displayed names in adapter order by casting each item to LoaderItem; the
     * assertions compare this against ordered lists, so position matters as well as content.
     */
    private static List<String> names(LoadMissionDialog dialog) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(dialog).getAdapter().getCount(); i++) {
            names.add(((LoaderItem) list(dialog).getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void aMissionIsSavedFoundLoadedBackTheSameAndDeleted() throws Exception {
        // Three waypoints are planned from the given offset pairs; the POI tool is then switched
        // on, so the tap at (20, 40) adds the one POI that the second waypoint will point at.
        VisionPlusActivity activity = MissionDialogsTest.plan(new double[] {50, 0}, new double[] {50, 80}, new double[] {0, 80});
        Planning.click(activity, R.id.poi_btn);
        Planning.tap(activity, Planning.at(20, 40));
        // Index 2 is the second waypoint because the map numbers its entries from 1 (see
        // MissionRulesTest); every field set on it below is checked again after the reload.
        WaypointState second = activity.waypoints.getValueByIndex(2);
        second.waypoint.altitude = 55;
        second.waypoint.heading = -90;
        second.waypoint.turnMode = WaypointTurnMode.COUNTER_CLOCKWISE;
        second.waypoint.cornerRadiusInMeters = 6.5f;
        // Two actions are added so the reload can check both the count and the first action's type
        // and parameter.
        second.waypoint.addAction(new WaypointAction(WaypointActionType.ROTATE_AIRCRAFT, -128));
        second.waypoint.addAction(new WaypointAction(WaypointActionType.START_TAKE_PHOTO, 1));
        second.speed = 7.5f;
        second.gimbalMode = 2;
        second.gimbalPitch = -45;
        // The POI is attached by reference; after loading, the waypoint must point at the very
        // object held in the reloaded POI map, which assertSame checks below.
        second.poi = activity.pois.getValueByIndex(1);
        activity.pois.getValueByIndex(1).altitude = 12;
        VisionPlusActivity.settings.setGsFinishAction(1);
        // Each save returns the file it wrote. The times are pushed back 3,600,000 ms (one hour)
        // and 7,200,000 ms (two hours), so beach run is the newer entry however quickly the two
        // saves ran.
        File beach = activity.save("beach run");
        beach.setLastModified(System.currentTimeMillis() - 3600_000);
        File alpine = activity.save("alpine lake");
        alpine.setLastModified(System.currentTimeMillis() - 7200_000);
        // The first four bytes of a saved file are the ASCII header lchm; MissionRulesTest shows
        // that loadMission ignores a file without it.
        try (DataInputStream in = new DataInputStream(new FileInputStream(beach))) {
            assertEquals("lchm", new String(new byte[] {in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "US-ASCII"));
        }

        // Listed newest first; by name after "sort"; the search keeps what matches.
        Planning.click(activity, R.id.load_btn);
        // The list may fill after the dialog opens, so the test waits until both entries are in
        // the adapter before it reads any names.
        LoadMissionDialog dialog = Planning.dialog(activity);
        Planning.await(() -> list(dialog).getAdapter().getCount() == 2);
        assertEquals(List.of("beach run", "alpine lake"), names(dialog));
        // The label uses the singular for a single entry, as checked after the search.
        assertEquals("2 items", Planning.text(dialog, R.id.gsload_count_tv));
        // One tap on sort switches from newest first to name order, which puts alpine lake before
        // beach run.
        Planning.click(dialog, R.id.gsload_sort_btn, 1);
        assertEquals(List.of("alpine lake", "beach run"), names(dialog));
        Planning.click(dialog, R.id.gsload_search_btn, 1);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.gsload_search_row).getVisibility());
        // The query carries surrounding spaces and capitals yet still matches beach run alone, so
        // the search trims the query and ignores case.
        Planning.type(dialog, R.id.gsload_search_query, " BEACH ");
        assertEquals(List.of("beach run"), names(dialog));
        assertEquals("1 item", Planning.text(dialog, R.id.gsload_count_tv));

        // Loading replaces the plan with the one on file, as it was saved.
        Planning.tap(activity, Planning.at(-30, -30));
        // Finish action 1 was saved with the mission; resetting it to 0 here means that reading 1
        // after the load proves the value came from the file.
        VisionPlusActivity.settings.setGsFinishAction(0);
        // Position 0 of the filtered list is beach run, the only match; the item click selects it
        // before the load button is tapped.
        list(dialog).performItemClick(null, 0, 0);
        Planning.click(dialog, R.id.gsload_load_btn, 1);
        // One POI and three waypoints, as saved: whatever the extra tap at (-30, -30) added to the
        // plan is gone, so loading replaces the plan rather than adding to it.
        assertEquals(3, activity.waypoints.size());
        assertEquals(1, activity.pois.size());
        assertEquals(1, VisionPlusActivity.settings.gsFinishAction);
        WaypointState loaded = activity.waypoints.getValueByIndex(2);
        // Coordinates get a 1e-9 tolerance, while the float fields below use a delta of 0 and so
        // must come back exactly.
        assertEquals(second.waypoint.coordinate.getLatitude(), loaded.waypoint.coordinate.getLatitude(), 1e-9);
        assertEquals(second.waypoint.coordinate.getLongitude(), loaded.waypoint.coordinate.getLongitude(), 1e-9);
        assertEquals(55f, loaded.waypoint.altitude, 0);
        assertEquals(-90, loaded.waypoint.heading);
        assertEquals(WaypointTurnMode.COUNTER_CLOCKWISE, loaded.waypoint.turnMode);
        assertEquals(6.5f, loaded.waypoint.cornerRadiusInMeters, 0);
        assertEquals(2, loaded.waypoint.waypointActions.size());
        assertEquals(WaypointActionType.ROTATE_AIRCRAFT, loaded.waypoint.waypointActions.get(0).actionType);
        assertEquals(-128, loaded.waypoint.waypointActions.get(0).actionParam);
        assertEquals(7.5f, loaded.speed, 0);
        assertEquals(2, loaded.gimbalMode);
        assertEquals(-45, loaded.gimbalPitch);
        assertSame(activity.pois.getValueByIndex(1), loaded.poi);
        assertEquals(12f, loaded.poi.altitude, 0);
        // The mission line is rebuilt with one point per waypoint, and the marker stored under
        // index 3 (the third waypoint) is back on the map.
        assertEquals(3, Planning.missionLine(activity).size());
        assertTrue(Planning.onMap(activity, (LitchiMarker) activity.waypoints.getKeyByIndex(3)));

        // Deleting asks first, then the file is gone from the disk and the list.
        Planning.click(activity, R.id.load_btn);
        // A new dialog lists the files again, and the test waits for the two still on disk.
        LoadMissionDialog again = Planning.dialog(activity);
        Planning.await(() -> list(again).getAdapter().getCount() == 2);
        // The order chosen before holds: by name.
        assertEquals(List.of("alpine lake", "beach run"), names(again));
        // In name order, position 1 is beach run, the file deleted below.
        list(again).performItemClick(null, 1, 1);
        Planning.click(again, R.id.gsload_delete_btn, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the confirmation dialog is clicked first; the list then shrinks
        // to one entry and beach run's file is gone from disk.
        Planning.await(() -> list(again).getAdapter().getCount() == 1);
        assertFalse(beach.exists());
        assertEquals(List.of("alpine lake"), names(again));
        // Both saves landed in the external missions directory that FileManager gives.
        assertEquals(FileManager.INSTANCE.getExternalDir("missions"), alpine.getParentFile());
    }
}

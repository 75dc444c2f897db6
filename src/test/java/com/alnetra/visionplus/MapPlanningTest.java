/*
 * Checks planning on the map for engines 0 and 2; the parameterized runner runs each test once per
 * engine. Planning.start opens the activity on the engine, and taps and drags go through that
 * engine's map object. Results are read back from the activity's waypoints, the marker positions
 * and the drawn mission line. The freehand test sends MotionEvents to the drawing overlay and
 * expects the path to come out as its three corner points.
 */
package com.alnetra.visionplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.mibelio.litchifordji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Planning on the map, on both engines' stand-ins (0 Google Maps, 2 Mapbox): taps add waypoints,
 * drags move them, a finger path becomes waypoints.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MapPlanningTest {
    /**
     * The name puts the engine number into each test run's name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "engine {0}")
    public static List<Object[]> engines() {
        return Arrays.asList(new Object[] {0}, new Object[] {2});
    }

    private final int engine;

    public MapPlanningTest(int engine) {
        this.engine = engine;
    }

    /**
     * distanceBetween measures in metres on the earth. Tolerances are 0.01 m where positions only
     * pass through map math, and 1 m where they come from screen points.
     */
    private static void assertNear(LatLng expected, LatLng actual, double metres) {
        float[] distance = new float[1];
        android.location.Location.distanceBetween(expected.latitude, expected.longitude, actual.latitude, actual.longitude, distance);
        assertTrue(expected + " vs " + actual, distance[0] <= metres);
    }

    @Test
    public void tapsOnTheMapAddWaypointsWithMarkersAndTheMissionLine() throws Exception {
        VisionPlusActivity activity = Planning.start(engine);
        LatLng first = Planning.at(50, 0);
        LatLng second = Planning.at(50, 80);
        Planning.tap(activity, first);
        Planning.tap(activity, second);

        // Waypoints come out in tap order, at exactly the tapped positions.
        assertEquals(Arrays.asList(first, second), Planning.waypoints(activity));
        for (LitchiMarker marker : activity.waypoints.keySet()) {
            assertTrue(Planning.onMap(activity, marker));
        }
        List<LatLng> line = Planning.missionLine(activity);
        // The line has one vertex per waypoint.
        assertEquals(2, line.size());
        assertNear(first, line.get(0), 0.01);
        assertNear(second, line.get(1), 0.01);
    }

    @Test
    public void draggingAMarkerMovesItsWaypoint() throws Exception {
        VisionPlusActivity activity = Planning.start(engine);
        Planning.tap(activity, Planning.at(50, 0));
        Planning.tap(activity, Planning.at(50, 80));
        // The test treats the marker at key index 2 as the second waypoint's. The checks below
        // expect that waypoint to move and the first to stay.
        LitchiMarker marker = (LitchiMarker) activity.waypoints.getKeyByIndex(2);
        LatLng target = Planning.at(10, 60);
        LatLng expected = target;
        if (engine == 0) {
            // On engine 0 the drag ends on the target itself, so expected stays the target.
            Planning.google(activity).dragMarker(marker.getGoogleMarker(), Planning.at(30, 70), target);
        } else {
            // The Mapbox map drags a marker 90 px above the finger, to keep it in sight.
            PointF finger = Planning.mapbox(activity).getProjection().toScreenLocation(Planning.mapboxAt(target));
            com.mapbox.mapboxsdk.geometry.LatLng above = Planning.mapbox(activity).getProjection().fromScreenLocation(new PointF(finger.x, finger.y - 90));
            // Converted back to map coordinates so the comparison uses the same projection the
            // drag used.
            expected = new LatLng(above.getLatitude(), above.getLongitude());
            Planning.mapbox(activity).drag(Planning.mapboxAt(Planning.at(50, 80)), Planning.mapboxAt(target));
        }
        // Runs pending main-looper work so that the drag reaches the waypoints and the mission
        // line.
        Planning.idle();

        assertNear(expected, Planning.waypoints(activity).get(1), 0.01);
        assertNear(expected, Planning.positionOf(marker), 0.01);
        assertNear(expected, Planning.missionLine(activity).get(1), 0.01);
        assertNear(Planning.at(50, 0), Planning.waypoints(activity).get(0), 0.01);
    }

    @Test
    public void aFreehandPathBecomesWaypoints() throws Exception {
        VisionPlusActivity activity = Planning.start(engine);
        Planning.click(activity, R.id.freehand_btn);
        // The freehand button puts a drawing overlay above the map, as child 1 of the root.
        View overlay = ((ViewGroup) activity.findViewById(R.id.main_root)).getChildAt(1);
        // An L: down the left side, then to the right; drawn with many small moves.
        long down = SystemClock.uptimeMillis();
        touch(overlay, down, MotionEvent.ACTION_DOWN, 60, 60);
        // 20 moves down and 16 across, plus the down, give 37 points, hence the check for more
        // than 30 before the finger lifts.
        for (int y = 70; y <= 260; y += 10) {
            touch(overlay, down, MotionEvent.ACTION_MOVE, 60, y);
        }
        for (int x = 70; x <= 220; x += 10) {
            touch(overlay, down, MotionEvent.ACTION_MOVE, x, 260);
        }
        assertTrue(activity.mapController.getPoints().size() > 30);
        touch(overlay, down, MotionEvent.ACTION_UP, 220, 260);
        Planning.idle();

        List<LatLng> waypoints = Planning.waypoints(activity);
        // The L is reduced to its start, bend and end.
        assertEquals(3, waypoints.size());
        assertNear(activity.mapController.fromScreenPoint(new PointF(60, 60)), waypoints.get(0), 1);
        assertNear(activity.mapController.fromScreenPoint(new PointF(60, 260)), waypoints.get(1), 1);
        assertNear(activity.mapController.fromScreenPoint(new PointF(220, 260)), waypoints.get(2), 1);
        assertEquals(3, Planning.missionLine(activity).size());
        // The drawn points are cleared once they have become waypoints.
        assertTrue(activity.mapController.getPoints() == null || activity.mapController.getPoints().isEmpty());
        // The overlay is off again: taps plan waypoints.
        Planning.tap(activity, Planning.at(-40, -40));
        // The tap adds a fourth entry after the three freehand waypoints.
        assertEquals(4, activity.waypoints.size());
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // MotionEvents come from a pool, so each one goes back with recycle after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}

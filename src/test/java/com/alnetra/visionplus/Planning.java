package com.alnetra.visionplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mibelio.litchifordji.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.flightlist.LoaderItem;

/**
 * Plans missions through the main screen's map on either engine's stand-in: 0 Google Maps,
 * 2 Mapbox. Positions are metres north and east of the aircraft stand-in's home.
 */
class Planning {
    static final double HOME_LAT = 46.9480;
    static final double HOME_LNG = 7.4474;
    private static final double METRE = 1 / 111195.0;

    /** Starts the app on that map engine and waits until its map has fitted the aircraft. */
    static VisionPlusActivity start(int engine) throws InterruptedException {
        VisionPlusActivity.settings.setMapEngine(engine);
        newMapCamera();
        VisionPlusActivity activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        await(() -> Litchi.getFlightController() != null && (engine == 0 ? google(activity) != null
                : mapbox(activity) != null && mapbox(activity).getSourceAs("general-source") != null)
                && VisionPlusActivity.cameraSettled);
        return activity;
    }

    /** The map camera's state as a new main screen's (an earlier test's is left in the statics). */
    static void newMapCamera() {
        VisionPlusActivity.cameraSettled = false;
        VisionPlusActivity.cameraAnimating = false;
        VisionPlusActivity.userInteracted = false;
    }

    static GoogleMap google(VisionPlusActivity activity) {
        return ((GoogleMapFragment) activity.mapController).getMap();
    }

    static MapboxMap mapbox(VisionPlusActivity activity) {
        return ((com.mapbox.mapboxsdk.maps.MapFragment) activity.mapController.getMapFragment()).getMap();
    }

    static LatLng at(double north, double east) {
        return new LatLng(HOME_LAT + north * METRE, HOME_LNG + east * METRE / Math.cos(Math.toRadians(HOME_LAT)));
    }

    static com.mapbox.mapboxsdk.geometry.LatLng mapboxAt(LatLng position) {
        return new com.mapbox.mapboxsdk.geometry.LatLng(position.latitude, position.longitude);
    }

    /** A tap on the map there (on a marker, when one is there). */
    static void tap(VisionPlusActivity activity, LatLng position) {
        if (activity.mapController instanceof GoogleMapFragment) {
            for (com.google.android.gms.maps.model.Marker marker : google(activity).getMarkers()) {
                if (marker.getPosition().equals(position)) {
                    google(activity).clickMarker(marker);
                    idle();
                    return;
                }
            }
            google(activity).click(position);
        } else {
            mapbox(activity).click(mapboxAt(position));
        }
        idle();
    }

    /** Runs the app's clock on until the condition holds (the aircraft's SDK thread answers meanwhile). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
    }

    /** Lets the main thread run what is due in the next half second (map refreshes, debounces). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Where the marker is on its map. */
    static LatLng positionOf(LitchiMarker marker) {
        if (marker.getGoogleMarker() != null) {
            return marker.getGoogleMarker().getPosition();
        }
        Point point = (Point) marker.getFeature().geometry();
        return new LatLng(point.latitude(), point.longitude());
    }

    /** Whether the marker is shown on the activity's map. */
    static boolean onMap(VisionPlusActivity activity, LitchiMarker marker) {
        if (marker.getGoogleMarker() != null) {
            return google(activity).getMarkers().contains(marker.getGoogleMarker());
        }
        for (Feature feature : features(activity, "general-source")) {
            if (feature.id().equals(marker.getFeature().id())) {
                return true;
            }
        }
        return false;
    }

    static List<Feature> features(VisionPlusActivity activity, String source) {
        GeoJsonSource geoJson = mapbox(activity).getSourceAs(source);
        return geoJson.getGeoJson().features();
    }

    /** The mission line's points, as the map shows them (none without a line). */
    static List<LatLng> missionLine(VisionPlusActivity activity) {
        List<LatLng> points = new ArrayList<>();
        LitchiPolyline line = activity.mapController.getPolyline();
        if (line == null) {
            return points;
        }
        if (line.getGooglePolyline() != null) {
            assertTrue(google(activity).getPolylines().contains(line.getGooglePolyline()));
            return line.getGooglePolyline().getPoints();
        }
        assertEquals(line.getGeoFeature().id(), features(activity, "missionline-source").get(0).id());
        for (Point point : ((LineString) line.getGeoFeature().geometry()).coordinates()) {
            points.add(new LatLng(point.latitude(), point.longitude()));
        }
        return points;
    }

    /** The positions of the planned waypoints, in flying order. */
    static List<LatLng> waypoints(VisionPlusActivity activity) {
        List<LatLng> points = new ArrayList<>();
        for (WaypointState state : activity.waypoints.values()) {
            points.add(new LatLng(state.waypoint.coordinate.getLatitude(), state.waypoint.coordinate.getLongitude()));
        }
        return points;
    }

    /** The dialog the main screen shows now. */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(VisionPlusActivity activity) {
        idle();
        return (T) activity.getFragmentManager().findFragmentByTag("p4");
    }

    /** Clicks the view of the dialog (times times). */
    static void click(DialogFragment dialog, int id, int times) {
        for (int i = 0; i < times; i++) {
            dialog.getView().findViewById(id).performClick();
        }
        idle();
    }

    /** Clicks the main screen's button. */
    static void click(VisionPlusActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps Save and gives the name it asks for; the name dialog, still open when it refused the name. */
    static AlertDialog saveAs(VisionPlusActivity activity, String name) {
        click(activity, R.id.save_btn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.flight_name_input)).getEditText().setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /** Taps Load, picks the named file in the list and loads it. */
    static void load(VisionPlusActivity activity, String name) throws InterruptedException {
        click(activity, R.id.load_btn);
        LoadMissionDialog dialog = dialog(activity);
        ListView list = dialog.getView().findViewById(R.id.gsload_lv);
        int[] at = {-1};
        await(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((LoaderItem) list.getAdapter().getItem(i)).getName().equals(name)) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        list.performItemClick(null, at[0], at[0]);
        click(dialog, R.id.gsload_load_btn, 1);
    }

    static void select(DialogFragment dialog, int spinnerId, int position) {
        ((Spinner) dialog.getView().findViewById(spinnerId)).setSelection(position);
        idle();
    }

    static void type(DialogFragment dialog, int editId, String text) {
        ((EditText) dialog.getView().findViewById(editId)).setText(text);
        idle();
    }

    static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }
}

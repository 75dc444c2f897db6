package com.alnetra.visionplus;

import static com.alnetra.visionplus.CloudTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.alnetra.visionplus.manager.FileManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.mibelio.litchifordji.R;
import com.mibelio.litchipilot.ui.activity.FlightChooserActivity;
import com.mibelio.litchipilot.ui.activity.FlightChooserTest;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The planned mission and the account's flights: saved as one, chosen back, replaced from a file. */
@RunWith(RobolectricTestRunner.class)
public class PlanFlightsTest {
    @Test
    public void aPlanSavedUnderANameIsAFlightThatBringsThePlanBack() throws Exception {
        CloudTestSupport.setUp().getSharedPreferences("flightchooser_preferences", 0).edit()
                .putBoolean("pref_sync_local_flights", true).commit();
        ParseUser user = CloudTestSupport.signIn();
        VisionPlusActivity activity = MissionDialogsTest.plan(new double[] {50, 0}, new double[] {50, 80}, new double[] {0, 80});
        List<LatLng> plan = Planning.waypoints(activity);

        // No name, no flight; under a name, a new flight that is current and reaches the server.
        AlertDialog unnamed = Planning.saveAs(activity, " ");
        assertTrue(unnamed.isShowing());
        unnamed.dismiss();
        assertFalse(Planning.saveAs(activity, "Lake loop").isShowing());
        waitFor("current", () -> "Lake loop".equals(activity.mainViewModel.getCurrentFlightName()));
        byte[] saved = Files.readAllBytes(new File(FileManager.INSTANCE.getExternalDir("missions"), "Lake loop").toPath());
        CloudTestSupport.runSync();
        JSONObject where = new JSONObject().put("name", "Lake loop").put("user", new JSONObject()
                .put("__type", "Pointer").put("className", "_User").put("objectId", user.getObjectId()));
        JSONArray found = CloudTestSupport.rest("GET", "classes/Mission?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null)
                .getJSONArray("results");
        assertEquals(1, found.length());
        try (InputStream in = new URL(found.getJSONObject(0).getJSONObject("file").getString("url")).openStream()) {
            assertArrayEquals(saved, in.readAllBytes());
        }
        // Its location is its first waypoint's.
        JSONObject location = found.getJSONObject(0).getJSONObject("location");
        assertEquals(plan.get(0).latitude, location.getDouble("latitude"), 1e-9);
        assertEquals(plan.get(0).longitude, location.getDouble("longitude"), 1e-9);

        // The map changes; the flight chosen in the chooser brings its plan back.
        Planning.tap(activity, Planning.at(-30, -30));
        choose(activity, "Lake loop");
        waitFor("plan back", () -> plan.equals(Planning.waypoints(activity)));

        // Save with a current flight stores the plan in it, without asking.
        Planning.tap(activity, Planning.at(-30, -30));
        Planning.click(activity, R.id.save_btn);
        byte[] changed = Files.readAllBytes(activity.save("four").toPath());
        // Saving deletes the flight's file before it writes it anew: a look in between finds none.
        waitFor("stored", () -> {
            File stored = new File(activity.mainViewModel.getCurrentFlightPath());
            return stored.exists() && java.util.Arrays.equals(changed, Files.readAllBytes(stored.toPath()));
        });
        // Synced, the server's flight holds the changed plan.
        CloudTestSupport.runSync();
        JSONObject flight = CloudTestSupport.rest("GET", "classes/Mission/" + found.getJSONObject(0).getString("objectId"), null);
        try (InputStream in = new URL(flight.getJSONObject("file").getString("url")).openStream()) {
            assertArrayEquals(changed, in.readAllBytes());
        }

        // A mission file loaded from the list closes the flight; its name is then refused.
        Planning.load(activity, "Lake loop");
        assertEquals(plan, Planning.waypoints(activity));
        waitFor("closed", () -> activity.mainViewModel.getCurrentFlight() == null);
        AlertDialog taken = Planning.saveAs(activity, "Lake loop");
        assertTrue(taken.isShowing());
        assertEquals(activity.getString(R.string.error_name_already_exists),
                ((TextInputLayout) taken.findViewById(R.id.flight_name_input)).getError().toString());
    }

    @Test
    public void signedOutSaveWritesTheMissionFileOnlyAndFlightsAskToSignIn() throws Exception {
        CloudTestSupport.setUp();
        ParseUser.logOut();
        VisionPlusActivity activity = MissionDialogsTest.plan(new double[] {50, 0}, new double[] {50, 80});
        List<LatLng> plan = Planning.waypoints(activity);
        // Nothing throws on the main thread, where a coroutine's exception goes to its handler.
        List<Throwable> thrown = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            assertFalse(Planning.saveAs(activity, "Solo plan").isShowing());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        assertEquals(List.of(), thrown);
        assertTrue(new File(FileManager.INSTANCE.getExternalDir("missions"), "Solo plan").isFile());
        assertNull(activity.mainViewModel.getCurrentFlight());
        Planning.tap(activity, Planning.at(-30, -30));
        Planning.load(activity, "Solo plan");
        assertEquals(plan, Planning.waypoints(activity));

        // Neither Flights nor the Load dialog's link opens the chooser; each says to sign in.
        String signIn = activity.getString(R.string.flights_account_required);
        shadowOf(activity).clearNextStartedActivities();
        Planning.click(activity, R.id.flights_btn);
        assertEquals(signIn, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Planning.click(activity, R.id.load_btn);
        LoadMissionDialog load = Planning.dialog(activity);
        load.getView().findViewById(R.id.dlg_gsload_titlebar_login_tv).performClick();
        Planning.idle();
        assertEquals(signIn, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Chooses the flight in the flight chooser opened from the main screen. */
    private static void choose(VisionPlusActivity activity, String name) throws Exception {
        FlightChooserActivity chooser = FlightChooserTest.openChooser(activity);
        waitFor("list", () -> FlightChooserTest.names(chooser).contains(name));
        FlightChooserTest.tap(chooser, name);
        waitFor("result", chooser::isFinishing);
        shadowOf(activity).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }
}

/*
 * Checks that flights and folders travel between the device and the Parse server. Each test
 * changes data on one side, runs the sync worker with runSync, and then checks the result through
 * the Parse REST API or the local view model. Setup matches FlightChooserTest, and the chooser
 * steps reuse its static helpers on the same main screen. Server queries filter by name and by a
 * pointer to the signed-in user, so they return only that user's objects.
 */
package com.mibelio.litchipilot.ui.activity;

import static com.alnetra.visionplus.CloudTestSupport.rest;
import static com.alnetra.visionplus.CloudTestSupport.runSync;
import static com.alnetra.visionplus.CloudTestSupport.waitFor;
import static com.mibelio.litchipilot.ui.activity.FlightChooserTest.flightFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alnetra.visionplus.CloudTestSupport;
import com.alnetra.visionplus.VisionPlusActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.mibelio.litchifordji.R;
import com.mibelio.litchipilot.data.defs.LCParseFlight;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/** Flights between this device and the Parse server, through the sync worker. */
@RunWith(RobolectricTestRunner.class)
public class FlightSyncTest {
    /**
     * The signed-in user; its objectId scopes the server queries and the ACL of uploaded flights.
     */
    private ParseUser user;
    private VisionPlusActivity main;

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.setUp().getSharedPreferences("flightchooser_preferences", 0).edit()
                .putBoolean("pref_sync_local_flights", true).commit();
        user = CloudTestSupport.signIn();
        main = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
    }

    /** The user's objects of the class with that name on the server; userKey points at the user. */
    private JSONArray onServer(String className, String userKey, String name) throws Exception {
        // The where clause matches the name and a Pointer to _User stored under userKey, for
        // example {"name":"Trips","owner":{"__type":"Pointer",...}}. It is URL-encoded into the
        // query string.
        JSONObject where = new JSONObject().put("name", name).put(userKey, new JSONObject()
                .put("__type", "Pointer").put("className", "_User").put("objectId", user.getObjectId()));
        return rest("GET", "classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null)
                .getJSONArray("results");
    }

    private JSONArray serverFlights(String name) throws Exception {
        // Flights are Mission objects that point at their user through the "user" key.
        return onServer("Mission", "user", name);
    }

    private JSONObject serverFolder(String name) throws Exception {
        // Folders are MissionFolder objects keyed by "owner". The first match is taken, and having
        // no match throws JSONException.
        return onServer("MissionFolder", "owner", name).getJSONObject(0);
    }

    private void putOnServer(String name, byte[] data) throws Exception {
        // Uploads the bytes as a Parse file; the Mission's file field refers to the name the
        // server returns.
        JSONObject file = rest("POST", "files/flight.lchm", data, "application/octet-stream");
        // Gives read and write access to this user alone.
        JSONObject acl = new JSONObject().put(user.getObjectId(), new JSONObject().put("read", true).put("write", true));
        rest("POST", "classes/Mission", new JSONObject().put("name", name).put("version", 1)
                .put("user", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", user.getObjectId()))
                .put("file", new JSONObject().put("__type", "File").put("name", file.getString("name")))
                .put("ACL", acl));
    }

    @Test
    public void aFlightPutOnTheServerAppearsAfterASync() throws Exception {
        byte[] data = flightFile("lch2");
        putOnServer("From server", data);
        runSync();
        waitFor("flight", () -> main.mainViewModel.existsFlight("From server"));
        // Reads the synced flight from the local datastore's default pin.
        LCParseFlight flight = ParseQuery.getQuery(LCParseFlight.class).fromPin("_default")
                .whereEqualTo("name", "From server").getFirst();
        assertArrayEquals(data, Files.readAllBytes(flight.getCacheFile().toPath()));
    }

    @Test
    public void aRenamedFlightAndAMovedFolderAndFlightReachTheServer() throws Exception {
        // Saving Moved and then First name leaves First name as the current flight, so the rename
        // in the mission settings renames First name.
        FlightChooserTest.saveFlightsOneByOne(main, "Moved", "First name");
        FlightChooserActivity chooser = FlightChooserTest.openChooser(main);
        FlightChooserTest.createFolder(chooser, "Trips");
        FlightChooserTest.createFolder(chooser, "Old");
        // Syncs so that Trips has a server objectId to compare the parents against later.
        runSync();
        String trips = serverFolder("Trips").getString("objectId");

        // The current flight renamed in the mission settings; a folder and a flight moved into the
        // other folder.
        main.findViewById(R.id.mission_btn).performClick();
        // Runs pending main-thread work so the settings fragment is attached before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment settings = (DialogFragment) main.getFragmentManager().findFragmentByTag("p4");
        settings.getView().findViewById(R.id.dlg_flightsettings_title_edit_icon).performClick();
        AlertDialog rename = FlightChooserTest.dialog();
        ((TextInputLayout) rename.findViewById(R.id.flight_name_input)).getEditText().setText("New name");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("renamed", () -> "New name".equals(main.mainViewModel.getCurrentFlightName()));
        FlightChooserTest.select(chooser, "Old", "Moved");
        FlightChooserTest.act(chooser, R.id.action_move);
        ListView destinations = FlightChooserTest.dialog().findViewById(R.id.move_destinations_list);
        // Checks Trips and unchecks every other destination.
        for (int i = 0; i < destinations.getCount(); i++) {
            destinations.setItemChecked(i, "Trips".equals(destinations.getItemAtPosition(i).toString()));
        }
        FlightChooserTest.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("moved", () -> !FlightChooserTest.names(chooser).contains("Old")
                && !FlightChooserTest.names(chooser).contains("Moved"));
        runSync();
        assertEquals(1, serverFlights("New name").length());
        assertEquals(trips, serverFolder("Old").getJSONObject("parent").getString("objectId"));
        assertEquals(trips, serverFlights("Moved").getJSONObject(0).getJSONObject("folder").getString("objectId"));
    }

    @Test
    public void deletionsReachTheOtherSide() throws Exception {
        FlightChooserTest.saveFlightsOneByOne(main, "Gone here", "Gone there");
        // Both flights must be on the server before either one is deleted.
        runSync();
        assertEquals(1, serverFlights("Gone here").length());
        String there = serverFlights("Gone there").getJSONObject(0).getString("objectId");
        FlightChooserActivity chooser = FlightChooserTest.openChooser(main);
        waitFor("list", () -> FlightChooserTest.names(chooser).size() == 2);
        FlightChooserTest.select(chooser, "Gone here");
        FlightChooserTest.act(chooser, R.id.action_delete);
        FlightChooserTest.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted here", () -> !main.mainViewModel.existsFlight("Gone here"));
        // Deletes the second flight directly through the REST API, without going through the
        // device.
        rest("DELETE", "classes/Mission/" + there, null);
        shadowOf(chooser).clickMenuItem(R.id.action_refresh);
        runSync();
        assertEquals(0, serverFlights("Gone here").length());
        waitFor("deleted there", () -> !main.mainViewModel.existsFlight("Gone there"));
    }
}

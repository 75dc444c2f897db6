/*
 * Drives the settings dialog through Robolectric, starting from the main activity. Each test
 * builds the activity, connects the DJI SDK aircraft as a chosen model, may set aircraft values,
 * taps the settings button and keeps the fragment tagged "settings". The view, type and select
 * helpers then act on the dialog's widgets as a user would. Each test then checks the widgets, the
 * aircraft's values read back through query, the saved preferences, or the toasts and screens that
 * follow. The aircraft answers asynchronously, so any check that depends on it polls with await
 * rather than asserting at once.
 */
package com.alnetra.visionplus;

import static com.alnetra.visionplus.CoreTest.await;
import static com.alnetra.visionplus.CoreTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.aeryon.live.LiveServer;
import com.mapbox.mapboxsdk.maps.MapFragment;
import com.mibelio.litchifordji.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import dji.common.airlink.ChannelSelectionMode;
import dji.common.airlink.OcuSyncBandwidth;
import dji.common.airlink.PhysicalSource;
import dji.common.camera.SettingsDefinitions.AntiFlickerFrequency;
import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.product.Model;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.camera.VideoFeeder;

/**
 * The settings dialog as the main screen's settings button opens it: its tabs show what the
 * aircraft stand-in reads back, its changes are saved or reach the stand-in, and the rules its
 * rows follow.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {
    /**
     * Set by start. A test that calls start twice replaces both fields with the second run's
     * activity and dialog.
     */
    private VisionPlusActivity activity;
    /**
     * view() looks widgets up in this fragment's view, so no helper works before start has
     * assigned it.
     */
    private GenSettingDialogFragment dialog;

    /**
     * JUnit runs this after every test, whether it passed or failed, so a dji.model property left
     * set by one test is not seen by the next.
     */
    @After
    public void defaultModel() {
        System.clearProperty("dji.model");
    }

    /** Starts the app with the aircraft stand-in as the given model, changed to before it opens. */
    private void start(Model model, Runnable beforeOpening) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its views, including the
        // settings button, exist before they are used.
        activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        // Polls rather than asserting, because the product may appear only after setup() has
        // returned.
        await(() -> Litchi.getProduct() != null);
        CoreTest.connect(model);
        // Runs after connect and before the dialog opens, so anything set here is already on the
        // aircraft when the dialog first reads its values.
        beforeOpening.run();
        activity.findViewById(R.id.settings_btn).performClick();
        // The fragment is added after the click returns, so it is polled for by tag before being
        // cast and kept.
        await(() -> activity.getFragmentManager().findFragmentByTag("settings") != null);
        dialog = (GenSettingDialogFragment) activity.getFragmentManager().findFragmentByTag("settings");
        // the maximum altitude is the first answer the aircraft reads back
        await(() -> this.<EditText>view(R.id.flyc_fs_maxalt).isEnabled());
    }

    /**
     * The type parameter is inferred from the caller, so a wrong type only fails with
     * ClassCastException where the result is used.
     */
    private <T extends View> T view(int id) {
        return dialog.getView().findViewById(id);
    }

    private void type(int id, String text) {
        EditText input = view(id);
        input.setText(text);
        // Ends the entry the way a soft keyboard's Done key does, after the text is already in
        // place.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void select(int id, int position) throws InterruptedException {
        Spinner spinner = view(id);
        spinner.setSelection(position);
        // Spinner selection listeners are delivered through the main looper rather than inside
        // setSelection, so the position is polled before the caller goes on.
        await(() -> spinner.getSelectedItemPosition() == position);
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast is compared. An older toast with the same text also passes if
        // nothing newer has been shown since.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachTabShowsWhatTheAircraftReadsBack() throws Exception {
        // Eight values on the flight controller, gimbal, camera and OcuSync link are set before
        // the dialog opens, so each row must get its value from a read when the dialog loads.
        start(Model.MAVIC_2_PRO, () -> {
            Litchi.getFlightController().setMaxFlightHeight(350, null);
            Litchi.getFlightController().getState().setGoHomeHeight(80);
            Litchi.getFlightController().setConnectionFailSafeBehavior(ConnectionFailSafeBehavior.LANDING, null);
            Litchi.getGimbal().setPitchRangeExtensionEnabled(true, null);
            Litchi.getCurrentCamera().setAntiFlickerFrequency(AntiFlickerFrequency.MANUAL_50HZ, null);
            Litchi.getCurrentCamera().setHDLiveViewEnabled(true, null);
            Litchi.getOcuSyncLink().setChannelSelectionMode(ChannelSelectionMode.MANUAL, null);
            Litchi.getOcuSyncLink().setChannelBandwidth(OcuSyncBandwidth.Bandwidth10MHz, null);
        });
        // start only waited for the maximum altitude. These three rows are polled so that the
        // plain asserts below run after the later answers have arrived.
        await(() -> this.<Switch>view(R.id.gensetting_gimbal_ext_switch).isChecked());
        await(() -> this.<Switch>view(R.id.gensetting_camera_fullhd_sw).isChecked());
        // Position 1 matches the 10 MHz bandwidth set above.
        await(() -> this.<Spinner>view(R.id.gensetting_previewqual_ocusync_sp).getSelectedItemPosition() == 1);
        assertEquals("350", this.<EditText>view(R.id.flyc_fs_maxalt).getText().toString());
        assertEquals("80", this.<EditText>view(R.id.flyc_fs_height).getText().toString());
        // Position 1 is LANDING; the spinner test further down shows position 0 as HOVER.
        assertEquals(1, this.<Spinner>view(R.id.gensetting_failsafe_sp).getSelectedItemPosition());
        // The spinner's item is its label, so MANUAL_50HZ shows as "50 Hz".
        assertEquals("50 Hz", this.<Spinner>view(R.id.gensetting_antiflicker_sp).getSelectedItem());

        // tabs[i] and pages[i] pair up by index, so both arrays must list the tabs in the same
        // order.
        int[] tabs = {R.id.gensetting_general_btn, R.id.gensetting_camera_btn, R.id.gensetting_mc_btn,
                R.id.gensetting_voice_btn, R.id.gensetting_keys_btn};
        int[] pages = {R.id.gensetting_general_ly, R.id.gensetting_camera_ly, R.id.gensetting_mc_ly,
                R.id.gensetting_voice_ly, R.id.gensetting_keys_ly};
        for (int tab = 0; tab < tabs.length; tab++) {
            view(tabs[tab]).performClick();
            for (int page = 0; page < pages.length; page++) {
                // Visibility must equal page == tab. Both a hidden own page and a visible page of
                // another tab fail, so after each click exactly one page shows.
                assertEquals(page == tab, view(pages[page]).getVisibility() == View.VISIBLE);
            }
            assertTrue(view(tabs[tab]).isSelected());
        }
    }

    @Test
    public void generalTabChangesOutliveARestart() throws Exception {
        start(Model.MAVIC_2_PRO, () -> { });
        // The imperial choice is saved as unit 2, as the check after the restart shows.
        view(R.id.gensetting_paramunit_imperial_rb).performClick();
        // Selecting by ordinal ties the spinner's order to the GPSFormat enum's order.
        select(R.id.gensetting_gpsformat_sp, Settings.GPSFormat.UTM.ordinal());
        type(R.id.gensetting_warn_battery_et, "35");
        // Google Maps (0): the app asks to restart and, on OK, restarts to use it
        select(R.id.gensetting_mapengine_sp, 0);
        // Right after the selection, the restart prompt is the latest dialog.
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        // The old manager is kept so it can be restored later.
        SecurityManager manager = System.getSecurityManager();
        // A restart that calls System.exit would end the test JVM. checkExit throws instead,
        // turning the exit into an exception caught below. checkPermission allows everything else,
        // so nothing else is blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("restart");
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs work that the click posted, in case the exit happens there rather than
            // inside performClick.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally, so later tests get the previous manager back even if the click
            // threw something else.
            System.setSecurityManager(manager);
        }

        // A new Settings that loads from preferences shows the values were stored, not only held
        // in the running app.
        Settings restarted = new Settings(RuntimeEnvironment.getApplication());
        restarted.loadPreferences();
        assertEquals(2, restarted.unit);
        assertEquals(Settings.GPSFormat.UTM, restarted.gpsFormat);
        assertEquals(35, restarted.batteryWarningThreshold);
        // 0 is the map engine chosen above.
        assertEquals(0, restarted.mapEngine);
    }

    @Test
    public void aircraftTabAltitudesReachTheAircraft() throws Exception {
        start(Model.MAVIC_2_PRO, () -> { });
        // Both values lie inside what the aircraft takes: 120 for go-home, and 400 within the 20
        // to 500 m maximum.
        type(R.id.flyc_fs_height, "120");
        type(R.id.flyc_fs_maxalt, "400");
        // Go-home height is read from the controller's state; the maximum is fetched with query
        // from the controller's asynchronous getter.
        await(() -> Litchi.getFlightController().getState().getGoHomeHeight() == 120);
        assertEquals(400, (int) query(Litchi.getFlightController()::getMaxFlightHeight));

        // out of the 20 to 500 m range: refused before it is sent, the field shows the aircraft's value
        type(R.id.flyc_fs_maxalt, "600");
        // The toast shows the refusal. The checks after it show that 400 stayed on the aircraft
        // and in the field.
        awaitToast("Invalid value");
        assertEquals(400, (int) query(Litchi.getFlightController()::getMaxFlightHeight));
        assertEquals("400", this.<EditText>view(R.id.flyc_fs_maxalt).getText().toString());
    }

    @Test
    public void linkBandwidthReachesTheAirLink() throws Exception {
        start(Model.MAVIC_2_PRO, () -> { });
        // the link picks its channel (AUTO): bandwidth shows "Auto"; 10 MHz switches it to MANUAL
        await(() -> this.<Spinner>view(R.id.gensetting_previewqual_ocusync_sp).getTag() != null);
        select(R.id.gensetting_previewqual_ocusync_sp, 1);
        // query throws InterruptedException. The condition turns it into an AssertionError so the
        // lambda fits await's condition.
        await(() -> {
            try {
                return query(Litchi.getOcuSyncLink()::getChannelBandwidth) == OcuSyncBandwidth.Bandwidth10MHz;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The channel mode changes with the bandwidth, without any selection of its own.
        assertEquals(ChannelSelectionMode.MANUAL, query(Litchi.getOcuSyncLink()::getChannelSelectionMode));
    }

    @Test
    public void licenceRowRunsTheCheckAndAccountRowOpensTheAccount() throws Exception {
        // The Parse user is logged out before the dialog opens, so the licence check runs with no
        // account and ends in the not-connected error.
        start(Model.MAVIC_2_PRO, com.parse.ParseUser::logOut);
        view(R.id.gensetting_license_check_tv).performClick();
        awaitToast(activity.getString(R.string.license_check_sync_error_not_connected_to_account));

        view(R.id.gensetting_delete_account_tv).performClick();
        // getNextStartedActivity returns the intent the row started; its component names the
        // account screen.
        assertEquals(AccountSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aeryonLoginIsTriedAgainstTheService() throws Exception {
        // A local service that answers for this 20-character token and offers one session, "s1",
        // named "North field".
        LiveServer server = new LiveServer("ABCD0123456789abcdef", "stream-7");
        server.addSession("s1", "North field");
        try {
            // Points the settings at the local server before the dialog opens, so the login
            // requests go to it.
            start(Model.MAVIC_2_PRO, () -> VisionPlusActivity.settings.setAeryonServer(server.url()));
            TextView login = view(R.id.gensetting_aeryon_token_login_btn);
            // a token of another length is refused without asking
            type(R.id.gensetting_aeryon_token_et, "ABCD");
            login.performClick();
            awaitToast(activity.getString(R.string.aeryon_token_error));

            // Same length as the server's token but different, so it passes the length check and
            // the server answers "Invalid Token".
            type(R.id.gensetting_aeryon_token_et, "WXYZ0123456789abcdef");
            login.performClick();
            awaitToast(activity.getString(R.string.aeryon_login_failed_fmt, "Invalid Token"));

            type(R.id.gensetting_aeryon_token_et, "ABCD0123456789abcdef");
            login.performClick();
            // After a successful login, the button's text turns to logout.
            await(() -> login.getText().toString().equals(activity.getString(R.string.logout)));
            Spinner streams = view(R.id.gensetting_aeryon_stream_sp);
            // Two entries: one before the single session, which is at position 1.
            await(() -> streams.getCount() == 2);
            assertEquals("North field", streams.getItemAtPosition(1));
            // Checked before any selection, which shows telemetry starts only once a stream is
            // chosen.
            assertTrue("nothing sent before a stream is chosen", server.telemetry().isEmpty());
            select(R.id.gensetting_aeryon_stream_sp, 1);
            // The session's id, not its shown name, is what gets stored.
            await(() -> "s1".equals(VisionPlusActivity.settings.aeryonStreamId));

            // The chosen stream is the session the aircraft's telemetry goes to, one a second.
            await(() -> !server.telemetry().isEmpty());
            // Timed from the first packet. Three packets span two one-second intervals, so at
            // least about 2000 ms pass; 1900 leaves 100 ms slack.
            long first = System.currentTimeMillis();
            await(() -> server.telemetry().size() == 3);
            assertTrue(System.currentTimeMillis() - first >= 1900);
            // Each message is a JSON object keyed by the session id, whose coordinates array holds
            // latitude then longitude.
            JSONObject sent = new JSONObject(server.telemetry().get(0)).getJSONObject("s1");
            LocationCoordinate3D aircraft = Litchi.getFlightController().getState().getAircraftLocation();
            assertEquals(aircraft.getLatitude(), sent.getJSONArray("coordinates").getDouble(0), 1e-6);
            assertEquals(aircraft.getLongitude(), sent.getJSONArray("coordinates").getDouble(1), 1e-6);
        } finally {
            // Stopped in finally, so the server does not outlast the test when an assert fails.
            server.stop();
        }
    }

    @Test
    public void rowsFollowTheAircraftModel() throws Exception {
        start(Model.MAVIC_2_PRO, () -> { });
        // On the Mavic 2 Pro, two of these rows show and two are gone. The apas and OcuSync
        // image-channel ids are checked again on the second model.
        assertEquals(View.VISIBLE, view(R.id.gensetting_apas_ly).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.gensetting_image_channel_ocusync_ly).getVisibility());
        assertEquals(View.GONE, view(R.id.gensetting_preview_quality_lb_ly).getVisibility());
        assertEquals(View.GONE, view(R.id.gensetting_avoidv2_ly).getVisibility());
        // Closes the first dialog before a second activity is started with another model.
        dialog.dismiss();

        // start builds a new activity, replacing both the activity and dialog fields.
        start(Model.Spark, () -> { });
        assertEquals(View.GONE, view(R.id.gensetting_apas_ly).getVisibility());
        assertEquals(View.GONE, view(R.id.gensetting_image_channel_ocusync_ly).getVisibility());
        assertEquals(View.GONE, view(R.id.gensetting_gimbal_lock_ly).getVisibility());
        // the WiFi link's channels: "Auto", then the ones the link offers
        assertEquals(View.VISIBLE, view(R.id.gensetting_transmission_channel_ly).getVisibility());
        // 14 entries: "Auto" plus 13 channels from the link.
        await(() -> this.<Spinner>view(R.id.gensetting_transmission_channel_sp).getCount() == 14);
    }

    @Test
    public void imperialAltitudesAreConvertedToMeters() throws Exception {
        start(Model.MAVIC_2_PRO, () -> { });
        // Switching to imperial converts what the fields show and changes the unit label to feet.
        view(R.id.gensetting_paramunit_imperial_rb).performClick();
        assertEquals("98", this.<EditText>view(R.id.flyc_fs_height).getText().toString());
        assertEquals("ft", this.<TextView>view(R.id.flyc_height_unit_tv).getText().toString());
        // 328 ft × 0.3048 = 99.97 m, which rounds to the 100 m that is awaited.
        type(R.id.flyc_fs_height, "328");
        await(() -> Litchi.getFlightController().getState().getGoHomeHeight() == 100);
        // 60 ft is 18.3 m, under the 20 m the aircraft takes
        type(R.id.flyc_fs_height, "60");
        // The feet-specific message is shown, and the earlier 100 m stays on the aircraft.
        awaitToast(activity.getString(R.string.gohome_altitude_invalid_feet));
        assertEquals(100, Litchi.getFlightController().getState().getGoHomeHeight());
    }

    @Test
    public void spinnerPositionsMapToTheAircraftsValues() throws Exception {
        // This part uses the Lightbridge rows on a Phantom 4 Pro, whose Lightbridge link is kept
        // for the queries below.
        start(Model.PHANTOM_4_PRO, () -> { });
        LightbridgeLink link = Litchi.getLightbridgeLink();
        // LB2 input 5: EXT port off, all of the HDMI share to the HDMI input
        select(R.id.gensetting_lb2_source_sp, 5);
        await(() -> {
            try {
                // Exact float comparison works here because 0 and 0.5 are exact in binary.
                return query(link::getBandwidthAllocationForHDMIVideoInputPort) == 0f;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Read once the allocation has arrived; the EXT port setting is sent with the same
        // selection.
        assertFalse(query(link::getEXTVideoInputPortEnabled));
        // LB2 input 3: EXT port on, the LB and EXT inputs share the link
        select(R.id.gensetting_lb2_source_sp, 3);
        await(() -> {
            try {
                return query(link::getBandwidthAllocationForLBVideoInputPort) == 0.5f;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(query(link::getEXTVideoInputPortEnabled));
        // video quality 1 is 6 Mbps, the second Lightbridge data rate
        select(R.id.gensetting_previewqual_lb_sp, 1);
        // value() is the data-rate enum's own number, compared as stated in the comment above.
        await(() -> {
            try {
                return query(link::getDataRate).value() == 2;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // fail-safe 0 is hover
        select(R.id.gensetting_failsafe_sp, 0);
        await(() -> {
            try {
                return query(Litchi.getFlightController()::getConnectionFailSafeBehavior) == ConnectionFailSafeBehavior.HOVER;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Closes this dialog before starting a second activity as the Matrice 210 V2.
        dialog.dismiss();

        // Matrice 210 V2: the primary feed takes the left camera (position 2), the secondary keeps its own
        start(Model.MATRICE_210_V2, () -> { });
        select(R.id.gensetting_videofeedsource_primary_sp, 2);
        // The primary feed is polled until it changes. The secondary is then checked once and
        // still has FPV_CAM.
        await(() -> VideoFeeder.getInstance().getPrimaryVideoFeed().getVideoSource() == PhysicalSource.LEFT_CAM);
        assertEquals(PhysicalSource.FPV_CAM, VideoFeeder.getInstance().getSecondaryVideoFeed().getVideoSource());
    }

    @Test
    public void screensTheDialogOpensDoTheirJobs() throws Exception {
        start(Model.MAVIC_2_PRO, () -> {
            // The last known position, which the find-aircraft map is expected to mark.
            VisionPlusActivity.settings.setLastLat(46.5);
            VisionPlusActivity.settings.setLastLong(7.25);
        });
        view(R.id.gensetting_hd_token_clickhere_tv).performClick();
        // Built from the intent the row started, so the screen gets the same extras the app
        // passed.
        AirdataTokenActivity tokenScreen = Robolectric.buildActivity(AirdataTokenActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        tokenScreen.<EditText>findViewById(R.id.airdata_token_et).setText("5f3a9c");
        tokenScreen.findViewById(R.id.airdata_token_save_btn).performClick();
        // Saving writes the token into the app's settings and finishes the screen.
        assertEquals("5f3a9c", VisionPlusActivity.settings.healthyDronesHash);
        assertTrue(tokenScreen.isFinishing());

        // the map engine is Mapbox (2)
        view(R.id.gensetting_findmyaircraft_tv).performClick();
        FindMyAircraftMapboxActivity findScreen = Robolectric.buildActivity(FindMyAircraftMapboxActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The map loads asynchronously, so the marker count is polled until exactly one marker
        // exists.
        MapFragment map = (MapFragment) findScreen.getFragmentManager().findFragmentById(R.id.find_map_container);
        await(() -> map.getMap() != null && map.getMap().getMarkers().size() == 1);
        // A 1e-9 tolerance: the marker keeps the stored coordinates without rounding.
        assertEquals(46.5, map.getMap().getMarkers().get(0).getPosition().getLatitude(), 1e-9);
        assertEquals(7.25, map.getMap().getMarkers().get(0).getPosition().getLongitude(), 1e-9);
    }

    @Test
    public void confirmedCompassCalibrationStartsOnTheAircraft() throws Exception {
        start(Model.MAVIC_2_PRO, () -> { });
        // Calibration starts only after the confirmation dialog's positive button, which the next
        // line clicks.
        view(R.id.gensetting_calibrate_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> Litchi.getFlightController().getCompass().isCalibrating());
    }

    @Test
    public void chosenGpsFormatCanBeChosenBack() throws Exception {
        start(Model.MAVIC_2_PRO, () -> { });
        Settings.GPSFormat first = VisionPlusActivity.settings.gpsFormat;
        // (ordinal + 1) % 4 moves to the next of four formats, wrapping from 3 to 0, and never
        // gives the current ordinal back.
        select(R.id.gensetting_gpsformat_sp, (first.ordinal() + 1) % 4);
        await(() -> VisionPlusActivity.settings.gpsFormat != first);
        select(R.id.gensetting_gpsformat_sp, first.ordinal());
        // Choosing the first value again must also be applied, not only the first change.
        await(() -> VisionPlusActivity.settings.gpsFormat == first);
    }
}

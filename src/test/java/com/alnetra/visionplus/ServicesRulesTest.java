/*
 * Each test builds VisionPlusActivity under Robolectric and checks one rule the services keep. The
 * upload tests share ServicesTest's helpers: uploadService starts an UploadServer and points the
 * static settings at it, flightLog writes a small CSV into the flight-log folder, and sync posts a
 * manual request on the event bus and returns its "code:payload". Settings live in statics on
 * VisionPlusActivity, so a test that needs one sets it before the activity is built. The relay
 * test plays the server's side of a socket protocol in which every frame is an int action, an int
 * payload size and that many bytes.
 */
package com.alnetra.visionplus;

import static com.alnetra.visionplus.CoreTest.await;
import static com.alnetra.visionplus.ServicesTest.fix;
import static com.alnetra.visionplus.ServicesTest.flightLog;
import static com.alnetra.visionplus.ServicesTest.sync;
import static com.alnetra.visionplus.ServicesTest.uploadService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.airdata.upload.UploadServer;
import com.alnetra.visionplus.manager.LocationService;
import com.alnetra.visionplus.util.CountryLookup;
import com.google.android.gms.maps.model.LatLng;
import com.mibelio.lml.protocol.NetworkMessage.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/** The rules the services rest on: upload history and back-off, relay framing, point in polygon. */
@RunWith(RobolectricTestRunner.class)
public class ServicesRulesTest {
    @Test
    public void uploadHistoryOutlivesARestartAndGoesByContent() throws Exception {
        UploadServer server = uploadService();
        // The controller is kept so this first activity can be destroyed, and the second sync then
        // runs in a fresh activity.
        ActivityController<VisionPlusActivity> first = Robolectric.buildActivity(VisionPlusActivity.class).setup();
        File log = flightLog("2024-06-01_08-00-00_v2.csv");
        // ServicesTest gets "0:2_0" from two logs, so the first payload number follows how many
        // logs were sent.
        assertEquals("0:1_0", sync());
        first.pause().stop().destroy();

        Robolectric.buildActivity(VisionPlusActivity.class).setup();
        // The copy has the original's bytes under a new name, so a history kept by content finds
        // it already sent. The sync answers "4:" and the server still counts one upload.
        Files.copy(log.toPath(), new File(log.getParentFile(), "2024-06-01_08-00-00_v2 copy.csv").toPath());
        assertEquals("4:", sync());
        assertEquals(1, server.uploads());
        server.stop();
    }

    @Test
    public void aFailedAutomaticUploadBacksOffAMinute() throws Exception {
        // The server is stopped before use, so the automatic upload below fails.
        UploadServer gone = uploadService();
        gone.stop();
        VisionPlusActivity.settings.setHdAutoSync(true);
        Robolectric.buildActivity(VisionPlusActivity.class).setup();
        File first = flightLog("2024-06-02_08-00-00_v2.csv");
        long before = System.currentTimeMillis();
        // The true flag marks the request as automatic; sync() in ServicesTest posts false with a
        // callback for a manual one.
        Litchi.getEventBus().post(new VisionPlusActivity.ManualSyncRequest(true));
        await(() -> VisionPlusActivity.settings.autosyncRetry != 0);
        // autosyncRetry is a wall-clock time: with before = T, the failure must put the next try
        // at T + 60000 ms or later.
        assertTrue(VisionPlusActivity.settings.autosyncRetry >= before + 60000);

        UploadServer server = uploadService();
        // The server is up now, but autosyncRetry still lies ahead.
        Litchi.getEventBus().post(new VisionPlusActivity.ManualSyncRequest(true));
        // Handled in order: the automatic one above was turned away, the manual one goes.
        assertEquals("0:1_0", sync());

        // Moving the retry time one millisecond into the past lets the next automatic request
        // through.
        VisionPlusActivity.settings.setAutosyncRetry(System.currentTimeMillis() - 1);
        File second = flightLog("2024-06-02_09-00-00_v2.csv");
        Litchi.getEventBus().post(new VisionPlusActivity.ManualSyncRequest(true));
        await(() -> server.logs().containsKey(second.getName()));
        // A successful automatic upload sets autosyncRetry back to 0.
        assertEquals(0, VisionPlusActivity.settings.autosyncRetry);
        // The first log got there through the manual sync earlier.
        assertTrue(server.logs().containsKey(first.getName()));
        server.stop();
    }

    @Test
    public void relayFramesAreReadByTheirSizeWhateverTheirAction() throws Exception {
        // Port 0 takes a free loopback port. The timeouts keep accept and the reads from hanging
        // if the app never connects or writes.
        try (ServerSocket relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            relay.setSoTimeout(10000);
            VisionPlusActivity.settings.setRelayHost("127.0.0.1");
            VisionPlusActivity.settings.setRelayPort(relay.getLocalPort());
            VisionPlusActivity.settings.gpsProvider = 3;
            VisionPlusActivity activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
            // The fix is posted first because the INIT frame below carries this location and
            // accuracy.
            Litchi.getEventBus().post(new LocationService.LocationEvent(fix("gps", 46.5, 6.6, 1000, 20)));
            await(() -> activity.getUserLocation(-1) != null);
            activity.connectFollowDevice();

            try (Socket client = relay.accept()) {
                client.setSoTimeout(10000);
                DataInputStream in = new DataInputStream(client.getInputStream());
                DataOutputStream out = new DataOutputStream(client.getOutputStream());
                // WELCOME frame: a 4-byte payload holding the int 7.
                out.writeInt(Action.WELCOME.getValue());
                out.writeInt(4);
                out.writeInt(7);
                assertEquals(Action.INIT.getValue(), in.readInt());
                // INIT payload of 52 bytes: int 1 (4) + latitude and longitude (16) + 24 skipped +
                // accuracy (8) = 52.
                assertEquals(52, in.readInt());
                assertEquals(1, in.readInt());
                assertEquals(46.5, in.readDouble(), 0);
                assertEquals(6.6, in.readDouble(), 0);
                in.skipBytes(24);
                assertEquals(20, in.readDouble(), 0);

                out.writeInt(Action.INIT_RESPONSE.getValue());
                out.writeInt(12);
                out.write(new byte[12]);
                // An action value the test does not name, with an 8-byte payload; the app must
                // read past it by its size to reach the next frame.
                out.writeInt(42);
                out.writeInt(8);
                out.writeLong(-1);
                out.writeInt(Action.GPS_PASSTHROUGH.getValue());
                // 48 bytes: five doubles and one long, 5 × 8 + 8.
                out.writeInt(48);
                out.writeDouble(46.51);
                out.writeDouble(6.61);
                out.writeDouble(180);
                out.writeDouble(2);
                out.writeLong(40000);
                out.writeDouble(-1);
                // The provider "lml" marks the fix as the relayed one, not the base fix.
                await(() -> "lml".equals(activity.getUserLocation(-1).getProvider()));
                Location relayed = activity.getUserLocation(-1);
                assertEquals(46.51, relayed.getLatitude(), 0);
                assertEquals(180, relayed.getBearing(), 0);
                // A non-positive accuracy keeps the base fix's.
                assertEquals(20, relayed.getAccuracy(), 0);

                // STOP with an empty payload. The follow connection state must fall back to 0.
                out.writeInt(Action.STOP.getValue());
                out.writeInt(0);
                await(() -> activity.followConnectionState == 0);
            }
        }
    }

    @Test
    public void aPointIsInTheOutlineThatSurroundsIt() {
        CountryLookup lookup = new CountryLookup(RuntimeEnvironment.getApplication());
        // Islands are further parts of a MultiPolygon.
        assertEquals("IT", lookup.findCountryAt(new LatLng(37.6, 14.1)));
        assertEquals("FR", lookup.findCountryAt(new LatLng(42.1, 9.1)));
        // Bays within a country's extent are outside it.
        assertNull(lookup.findCountryAt(new LatLng(45.5, -3.0)));
        assertNull(lookup.findCountryAt(new LatLng(43.0, 15.0)));
        // A null point gives null rather than an exception.
        assertNull(lookup.findCountryAt(null));
        // isEuCountry takes the code the lookup returns, so these lines check both calls together.
        assertTrue(CountryLookup.isEuCountry(lookup.findCountryAt(new LatLng(50.5, 4.5))));
        assertFalse(CountryLookup.isEuCountry(lookup.findCountryAt(new LatLng(39.7, -105.0))));
    }
}

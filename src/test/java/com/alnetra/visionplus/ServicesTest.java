/*
 * Tests the services through the app as it starts. They drive VisionPlusActivity through event-bus
 * requests, a connectivity broadcast, Robolectric's shadow LocationManager and a launch intent
 * from another app. Static helpers here are shared with ServicesRulesTest. sync and check post a
 * request whose callback feeds a LinkedBlockingQueue, then block up to ten seconds for the first
 * answer. Upload tests call uploadService before building the activity so that it reads the server
 * address and token already set.
 */
package com.alnetra.visionplus;

import static com.alnetra.visionplus.CoreTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.airdata.upload.UploadServer;
import com.alnetra.visionplus.manager.FileManager;
import com.alnetra.visionplus.util.CountryLookup;
import com.google.android.gms.maps.model.LatLng;
import com.mibelio.litchifordji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The services' jobs through the app as it starts: phone location, the country lookup and the
 * signature check (the location relay is followed in ModeFlightsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * The given time is wall-clock milliseconds. The elapsed-realtime stamp comes from the current
     * system clock.
     */
    static Location fix(String provider, double lat, double lon, long time, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        location.setAccuracy(accuracy);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The log-upload stand-in, with the app pointed at it, its token set and the network up. */
    static UploadServer uploadService() throws Exception {
        // The server is built with the same token the settings get next. tokenAndTrialChecksAnswer
        // sets a different one and gets code 1.
        UploadServer server = new UploadServer("a1b2c3");
        VisionPlusActivity.settings.setHdServer(server.url());
        VisionPlusActivity.settings.setHealthyDronesHashQuietly("a1b2c3");
        CloudTestSupport.online(RuntimeEnvironment.getApplication());
        return server;
    }

    static File flightLog(String name) throws Exception {
        File log = new File(FileManager.INSTANCE.getExternalDir("flightlogs"), name);
        // The content includes the file's name, so logs with different names differ in bytes,
        // while a copied file keeps its original's bytes.
        Files.write(log.toPath(), ("time(ms),name\n0," + name + "\n").getBytes(StandardCharsets.UTF_8));
        return log;
    }

    /** Posts a manual sync as the settings dialog does and waits for its "code:payload". */
    static String sync() throws InterruptedException {
        BlockingQueue<String> result = new LinkedBlockingQueue<>();
        Litchi.getEventBus().post(new VisionPlusActivity.ManualSyncRequest(false, (code, payload) -> result.add(code + ":" + payload)));
        // poll returns null on timeout, so a sync that never answers shows up as a null result
        // rather than a hang.
        return result.poll(10, TimeUnit.SECONDS);
    }

    /**
     * The factory takes a TokenTestCallback, here result::add, and returns the request to post. If
     * no answer comes, poll's null is unboxed to int and throws NullPointerException.
     */
    static int check(java.util.function.Function<VisionPlusActivity.TokenTestCallback, Object> request) throws InterruptedException {
        BlockingQueue<Integer> result = new LinkedBlockingQueue<>();
        Litchi.getEventBus().post(request.apply(result::add));
        return result.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void aManualUploadSendsTheFlightLogsOnce() throws Exception {
        UploadServer server = uploadService();
        Robolectric.buildActivity(VisionPlusActivity.class).setup();
        File log = flightLog("2024-05-01_10-00-00_v2.csv");
        flightLog("2024-05-01_11-00-00_v2.csv");

        // Both logs go in one sync.
        assertEquals("0:2_0", sync());
        // The server receives each log's bytes unchanged, keyed by file name.
        assertArrayEquals(Files.readAllBytes(log.toPath()), server.logs().get(log.getName()));
        assertEquals(2, server.logs().size());
        // A second sync finds nothing new and answers "4:". uploads() still reads 1 after both
        // logs were sent.
        assertEquals("4:", sync());
        assertEquals(1, server.uploads());
        server.stop();
    }

    @Test
    public void tokenAndTrialChecksAnswer() throws Exception {
        UploadServer server = uploadService();
        Robolectric.buildActivity(VisionPlusActivity.class).setup();
        // With the matching token, the token check answers 0.
        assertEquals(0, check(VisionPlusActivity.TokenTestRequest::new));
        // The stand-in has no free trial, until this test frees one.
        assertEquals(4, check(VisionPlusActivity.TrialTestRequest::new));
        assertEquals(4, check(VisionPlusActivity.TrialStartRequest::new));
        // trialFree is private in UploadServer, so reflection sets it.
        java.lang.reflect.Field trialFree = UploadServer.class.getDeclaredField("trialFree");
        trialFree.setAccessible(true);
        trialFree.set(server, true);
        assertEquals(0, check(VisionPlusActivity.TrialTestRequest::new));
        assertEquals(0, check(VisionPlusActivity.TrialStartRequest::new));
        // After the trial is started, the trial test answers 4 again.
        assertEquals(4, check(VisionPlusActivity.TrialTestRequest::new));

        VisionPlusActivity.settings.setHealthyDronesHashQuietly("wrong");
        // A log is written so the sync has something to send. Zero uploads afterwards shows the
        // wrong token stopped it.
        flightLog("2024-05-01_10-00-00_v2.csv");
        assertEquals(1, check(VisionPlusActivity.TokenTestRequest::new));
        assertEquals(1, check(VisionPlusActivity.TrialTestRequest::new));
        assertEquals("1:", sync());
        assertEquals(0, server.uploads());
        server.stop();
    }

    @Test
    public void theNetworkComingUpStartsAnAutomaticUpload() throws Exception {
        UploadServer server = uploadService();
        VisionPlusActivity.settings.setHdAutoSync(true);
        Robolectric.buildActivity(VisionPlusActivity.class).setup();
        File log = flightLog("2024-05-02_09-30-00_v2.csv");
        // Auto sync is on, and this broadcast alone starts the upload; await polls until the log
        // arrives.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> server.logs().containsKey(log.getName()));
        server.stop();
    }

    @Test
    public void phoneLocationReachesTheActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fine-location permission is granted before the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        VisionPlusActivity activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 46.5, 6.6, 1000, 5));
        await(() -> activity.getUserLocation(-1) != null);
        assertEquals(46.5, activity.getUserLocation(-1).getLatitude(), 0);
    }

    @Test
    public void aLaunchFromAnotherAppShowsItsMissionWritesTheSessionCsvAndHandsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File output = new File(app.getCacheDir(), "session.csv");
        // The other app's mission, in the app's own format.
        VisionPlusActivity planner = MissionDialogsTest.plan(new double[] {50, 0}, new double[] {50, 80});
        File mission = planner.save("Survey");
        // Cleared so that getNextStartedActivity below returns the intent sent when the mission
        // ends.
        shadowOf(app).clearNextStartedActivities();
        Intent launch = new Intent(app, VisionPlusActivity.class)
                .setData(Uri.fromFile(mission))
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output))
                .putExtra(Intent.EXTRA_TITLE, "Survey")
                .putExtra("metricIndex", 2);
        ActivityController<VisionPlusActivity> controller = Robolectric.buildActivity(VisionPlusActivity.class, launch);
        // The calling activity must be set before setup. The end intent is addressed to this
        // component.
        shadowOf(controller.get()).setCallingActivity(new ComponentName("org.example.planner", "org.example.planner.Main"));
        controller.setup();
        assertEquals(2, VisionPlusActivity.settings.unit);
        // Planning.await runs the main looper, so the mission loads while it waits.
        Planning.await(() -> controller.get().waypoints.size() == 2);
        assertEquals(Planning.waypoints(planner), Planning.waypoints(controller.get()));

        controller.get().finish();
        controller.pause().stop().destroy();
        // The CSV is read only after the activity is finished and destroyed.
        String csv = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
        assertEquals(true, csv.startsWith("time(ms),datetime(utc),datetime(local),latitude,longitude,altitude(feet),"));
        assertEquals(true, csv.contains(",speed(mph),velocityX(mph),"));
        Intent end = shadowOf(app).getNextStartedActivity();
        assertEquals("com.alnetra.visionplus.VisionPlusActivity.MISSION_END", end.getAction());
        assertEquals(new ComponentName("org.example.planner", "org.example.planner.Main"), end.getComponent());
    }

    @Test
    public void countryLookupNamesTheCountryOfAPoint() {
        CountryLookup lookup = new CountryLookup(RuntimeEnvironment.getApplication());
        assertEquals("FR", lookup.findCountryAt(new LatLng(48.85, 2.35)));
        assertEquals("CH", lookup.findCountryAt(new LatLng(46.5, 6.6)));
        assertEquals("US", lookup.findCountryAt(new LatLng(39.7, -105.0)));
        // A point in the open Atlantic lies in no country and gives null.
        assertNull(lookup.findCountryAt(new LatLng(45.0, -30.0)));
    }

    @Test
    public void anUnknownSigningCertificateFailsTheCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The package's signing info is replaced by one holding a single certificate that is not
        // the app's, so the check returns false.
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature(new byte[] {0x30, 0x03, 0x02, 0x01, 0x01})});
        assertFalse(SignatureVerifier.hasValidSignature(app));
    }
}

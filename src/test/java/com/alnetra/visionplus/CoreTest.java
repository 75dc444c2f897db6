/*
 * These tests start VisionPlusActivity under Robolectric and drive the connected aircraft through
 * the DJI SDK manager. The static helpers await, connect, awaitAircraft and query are shared with
 * CoreRulesTest through static imports. A test acts on the app, then await keeps running the main
 * looper until a condition holds, and query turns a callback getter into a plain value through
 * await. The geo test needs no aircraft and checks VisionTools results against worked numbers.
 */
package com.alnetra.visionplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import com.alnetra.visionplus.util.LitchiCaptureMode;
import com.google.android.gms.maps.model.LatLng;
import com.mibelio.litchifordji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import dji.common.camera.SettingsDefinitions.CameraMode;
import dji.common.camera.SettingsDefinitions.ShootPhotoMode;
import dji.common.error.DJIError;
import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * The core jobs through the app as it starts: the aircraft connects and its model shows until it
 * disconnects, settings outlive a restart and reach the aircraft, camera and capture modes reach
 * the camera, and the geo helpers give right values.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /** Runs the main thread until the condition holds, while the aircraft's SDK thread answers. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds of wall time; the do-while checks the condition at least once
        // even on a slow start.
        long end = System.currentTimeMillis() + 20000;
        do {
            // idle() runs every main-looper task that is due, so callbacks posted from other
            // threads get delivered before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The short sleep hands the other threads time to post their next results.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /**
     * Connects the aircraft stand-in as the given model and waits until it has replaced the
     * aircraft before it (which may be of the same model); later apps get the default model again.
     */
    static void connect(Model model) throws InterruptedException {
        // The property is set before the connection starts, so the new aircraft is created as this
        // model.
        System.setProperty("dji.model", model.name());
        // Read before connecting, so that awaitAircraft can tell the new aircraft from the old one
        // even when both are the same model.
        BaseProduct previous = Litchi.getProduct();
        DJISDKManager.getInstance().startConnectionToProduct();
        awaitAircraft(previous, model);
        // Reached only after the aircraft appears; a timeout throws first and leaves the property
        // set.
        System.clearProperty("dji.model");
    }

    /**
     * Waits for an aircraft of the model other than the previous one and returns it. Each check
     * reads the aircraft once: a replaced one is gone for a moment.
     */
    static BaseProduct awaitAircraft(BaseProduct previous, Model model) throws InterruptedException {
        BaseProduct[] now = {null};
        // The assignment inside the condition keeps the single read, so the identity and model
        // checks and the return value all use the same object; an array holds it because a lambda
        // cannot assign a local.
        await(() -> (now[0] = Litchi.getProduct()) != null && now[0] != previous && now[0].getModel() == model);
        return now[0];
    }

    /** What a getter of the aircraft stand-in answers. */
    static <T> T query(java.util.function.Consumer<CommonCallbacks.CompletionCallbackWith<T>> getter) throws InterruptedException {
        // An AtomicReference carries the answer safely from whichever thread runs the callback.
        AtomicReference<T> result = new AtomicReference<>();
        getter.accept(new CommonCallbacks.CompletionCallbackWith<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onFailure(DJIError error) {
                // A failure throws with the SDK's description instead of setting a result.
                throw new AssertionError(error.getDescription());
            }
        });
        // null means "no answer yet", so a getter whose value is null would wait until await times
        // out.
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void startShowsTheConnectedAircraftsModel() throws Exception {
        // setup() takes the activity through create, start and resume; with no dji.model set, the
        // aircraft is expected to show as Mavic Air 2.
        VisionPlusActivity activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status_tv);
        await(() -> status.getText().toString().equals("Mavic Air 2"));
        // Gone, the aircraft's model goes from the status too.
        DJISDKManager.getInstance().stopConnectionToProduct();
        await(() -> status.getText().toString().equals("No aircraft"));
    }

    @Test
    public void settingsOutliveARestartAndReachTheAircraft() throws Exception {
        Robolectric.buildActivity(VisionPlusActivity.class).setup();
        // Settings that reach the aircraft need its flight controller, so the test waits for it
        // before changing any.
        await(() -> Litchi.getFlightController() != null);
        Settings before = VisionPlusActivity.settings;
        before.setUnit(2);
        before.setLastLat(47.25);
        AtomicReference<Boolean> accepted = new AtomicReference<>();
        before.setMaxFlightHeight(250, accepted::set);
        await(() -> accepted.get() != null);
        assertTrue(accepted.get());
        // Reading the height back from the flight controller shows the setting reached the
        // aircraft, not only the local object.
        assertEquals(250, (int) query(Litchi.getFlightController()::getMaxFlightHeight));
        before.setDoubleOutput(true, false);
        assertTrue(query(Litchi.getRemoteController()::getSecondaryVideoOutputEnabled));

        ((Litchi) RuntimeEnvironment.getApplication()).onCreate();
        assertNotSame(before, VisionPlusActivity.settings);
        assertEquals(2, VisionPlusActivity.settings.unit);
        assertEquals(47.25, VisionPlusActivity.settings.lastLat, 0);
        assertTrue(VisionPlusActivity.settings.dblOutput);
    }

    @Test
    public void cameraAndCaptureModesReachTheCamera() throws Exception {
        Robolectric.buildActivity(VisionPlusActivity.class).setup();
        connect(Model.MAVIC_2_PRO);
        CameraSettings camera = Litchi.refreshEvent;
        AtomicReference<String> done = new AtomicReference<>();
        camera.setCameraMode(CameraMode.RECORD_VIDEO, error -> done.set(error == null ? "ok" : error.toString()));
        await(() -> done.get() != null);
        assertEquals("ok", done.get());
        assertEquals(CameraMode.RECORD_VIDEO, query(Litchi.getCurrentCamera()::getMode));

        // Reset so that the await below waits for the capture mode's callback, not the earlier
        // "ok".
        done.set(null);
        camera.cameraModeManager.setCaptureMode(LitchiCaptureMode.PHOTO_BURST, error -> done.set(error == null ? "ok" : error.toString()));
        await(() -> done.get() != null);
        assertEquals("ok", done.get());
        // PHOTO_BURST must set both the shoot photo mode and the camera mode, switching the camera
        // back from RECORD_VIDEO.
        assertEquals(ShootPhotoMode.BURST, query(Litchi.getCurrentCamera()::getShootPhotoMode));
        assertEquals(CameraMode.SHOOT_PHOTO, query(Litchi.getCurrentCamera()::getMode));
    }

    @Test
    public void geoHelpersGiveRightValues() {
        // One degree of latitude near 10° north is about 110611 m, within 5 m.
        assertEquals(110611, VisionTools.distanceMeters(10, 10, 11, 10), 5);
        float[] results = new float[2];
        // 0.00026949° of longitude at the equator is about 30 m east; with 40 m of height that
        // gives a 3D distance of sqrt(30² + 40²) = 50 m in results[0].
        VisionTools.distance3d(new LatLng(0, 0), 0, new LatLng(0, 0.00026949), 40, results);
        assertEquals(50, results[0], 0.1);
        Location from = new Location("a");
        Location to = new Location("b");
        to.setLongitude(1);
        // Due west gives -90 rather than 270, so bearings come back in the signed range.
        assertEquals(90, VisionTools.bearingBetween(from, to), 1e-9);
        to.setLongitude(-1);
        assertEquals(-90, VisionTools.bearingBetween(from, to), 1e-9);
        // 111195 m is one degree of arc on a sphere of radius 6371 km, so heading north from 10°
        // lands on 11° with the longitude unchanged.
        LatLng offset = VisionTools.computeOffset(new LatLng(10, 10), 111195, 0);
        assertEquals(11, offset.latitude, 1e-3);
        assertEquals(10, offset.longitude, 1e-9);
        // From 89.5° north, one degree north would pass the pole, and the result is null.
        assertNull(VisionTools.computeOffset(new LatLng(89.5, 10), 111195, 0));

        // The difference is the signed shortest turn from the first angle to the second: 350 to 10
        // is +20, 10 to -10 is -20.
        assertEquals(20, VisionTools.angleDifference(350, 10), 1e-9);
        assertEquals(-20, VisionTools.angleDifference(10, -10), 1e-9);
        assertEquals(-160, VisionTools.normalizeAngle180(200), 0);
        assertEquals(270, VisionTools.toPositiveAngle(-90.0), 0);
        assertEquals(-170, VisionTools.normalizeLongitude(190), 1e-9);
        assertEquals(170, VisionTools.normalizeLongitude(-190), 1e-9);
        float[] turn = new float[2];
        // Splits the signed difference -20 into its size 20 in turn[0] and its sign -1 in turn[1].
        VisionTools.shortestTurnPositive(10, -10, turn);
        assertEquals(20, turn[0], 0);
        assertEquals(-1, turn[1], 0);
    }
}

/*
 * Each test picks an aircraft model with CoreTest.connect, then acts on the app's static state
 * (Litchi, Litchi.refreshEvent, VisionPlusActivity.settings) and reads the camera back through
 * CoreTest.query, which waits on CoreTest.await. Model checks, AEB handling and capture mode
 * mapping all depend on which model is connected at the time, so each test connects before it
 * asserts. The preference test needs no aircraft and only uses the application context.
 */
package com.alnetra.visionplus;

import static com.alnetra.visionplus.CoreTest.await;
import static com.alnetra.visionplus.CoreTest.connect;
import static com.alnetra.visionplus.CoreTest.query;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alnetra.visionplus.manager.CameraModeManager;
import com.alnetra.visionplus.manager.CameraOptions;
import com.alnetra.visionplus.manager.PreferenceStore;
import com.alnetra.visionplus.util.LitchiCaptureMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import dji.common.camera.SettingsDefinitions.CameraMode;
import dji.common.camera.SettingsDefinitions.FlatCameraMode;
import dji.common.camera.SettingsDefinitions.PhotoAEBCount;
import dji.common.product.Model;

/**
 * The rules the core jobs rest on: model checks, AEB emulation, the capture mode mapping and the
 * preference store.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    /**
     * Sets the capture mode and waits for its callback; the error itself is stored rather than a
     * flag, so a failing assertEquals against "ok" prints the error text.
     */
    private static void capture(LitchiCaptureMode mode) throws InterruptedException {
        AtomicReference<String> done = new AtomicReference<>();
        Litchi.refreshEvent.cameraModeManager.setCaptureMode(mode, error -> done.set(error == null ? "ok" : error));
        await(() -> done.get() != null);
        assertEquals("ok", done.get());
    }

    /**
     * CoreTest.connect clears dji.model only after the aircraft has appeared, so a connect that
     * times out would leave the property set for the next test; clearing it here covers that case.
     */
    @After
    public void defaultModel() {
        System.clearProperty("dji.model");
    }

    /**
     * Each connect replaces the aircraft, so every check below reads the model connected just
     * before it; the model codes 27 and 21 are compared as they stand.
     */
    @Test
    public void modelChecksFollowTheConnectedModel() throws Exception {
        connect(Model.MAVIC_2_PRO);
        assertEquals(27, Litchi.getModelCode(true));
        assertTrue(Litchi.isPhantom4OrMavic2Camera());
        assertTrue(Litchi.isMavic2AirCamera());
        assertFalse(Litchi.isInspireOrMatriceModel());
        assertTrue(Litchi.isAebCountSupported(PhotoAEBCount.AEB_COUNT_5, 0));
        assertFalse(Litchi.isAebCountSupported(PhotoAEBCount.AEB_COUNT_7, 0));
        // With the second argument at 1, even AEB 3 is reported unsupported on the same model that
        // accepts AEB 5 at 0.
        assertFalse(Litchi.isAebCountSupported(PhotoAEBCount.AEB_COUNT_3, 1));
        assertEquals(80f, VisionTools.panLimit(), 0);

        connect(Model.INSPIRE_2);
        assertTrue(Litchi.isInspireOrMatriceModel());
        assertTrue(Litchi.isAebCountSupported(PhotoAEBCount.AEB_COUNT_7, 0));
        assertEquals(180f, VisionTools.panLimit(), 0);

        connect(Model.Spark);
        assertEquals(21, Litchi.getModelCode(true));
        assertEquals(-85f, VisionTools.minTiltAngle(), 0);
        assertFalse(Litchi.isAebCountSupported(PhotoAEBCount.AEB_COUNT_5, 0));
        assertTrue(Litchi.getWiFiLink() != null);

        connect(Model.MAVIC_MINI);
        assertFalse(Litchi.isAebCountSupported(PhotoAEBCount.AEB_COUNT_3, 0));
        assertFalse(Litchi.isPhantom4OrMavic2Camera());
    }

    @Test
    public void aebIsEmulatedWhereTheCameraCannotShootIt() throws Exception {
        // With an AEB offset of 1 on this model, requesting PHOTO_AEB is expected to set
        // emulatedAeb and leave the camera in PHOTO_SINGLE.
        connect(Model.DJI_MINI_2);
        CameraModeManager manager = Litchi.refreshEvent.cameraModeManager;
        VisionPlusActivity.settings.setAebOffset(1);
        capture(LitchiCaptureMode.PHOTO_AEB);
        assertTrue(Litchi.refreshEvent.emulatedAeb);
        assertSame(LitchiCaptureMode.PHOTO_AEB, manager.getCaptureMode());
        assertEquals(FlatCameraMode.PHOTO_SINGLE, query(Litchi.getCurrentCamera()::getFlatMode));
        // The camera reporting PHOTO_SINGLE back must not overwrite the emulated PHOTO_AEB that
        // the manager holds.
        manager.setFlatCameraMode(FlatCameraMode.PHOTO_SINGLE);
        assertSame(LitchiCaptureMode.PHOTO_AEB, manager.getCaptureMode());

        // Choosing any other mode ends the emulation and sends that mode to the camera.
        capture(LitchiCaptureMode.PHOTO_BURST);
        assertFalse(Litchi.refreshEvent.emulatedAeb);
        assertEquals(FlatCameraMode.PHOTO_BURST, query(Litchi.getCurrentCamera()::getFlatMode));

        // With the offset back at 0, the same request goes to the camera's own AEB mode instead of
        // being emulated.
        VisionPlusActivity.settings.setAebOffset(0);
        capture(LitchiCaptureMode.PHOTO_AEB);
        assertFalse(Litchi.refreshEvent.emulatedAeb);
        assertEquals(FlatCameraMode.PHOTO_AEB, query(Litchi.getCurrentCamera()::getFlatMode));
    }

    @Test
    public void captureModesMapToCameraModesAndNames() throws Exception {
        // Holds for every constant only if each mode's value equals its position in values().
        for (LitchiCaptureMode mode : LitchiCaptureMode.values()) {
            assertSame(mode, LitchiCaptureMode.values()[mode.getValue()]);
        }
        connect(Model.DJI_MINI_2);
        CameraModeManager manager = Litchi.refreshEvent.cameraModeManager;
        // Feeding a flat camera mode in must map it back to the matching capture mode and its
        // camera mode.
        manager.setFlatCameraMode(FlatCameraMode.VIDEO_HDR);
        assertSame(LitchiCaptureMode.VIDEO_HDR, manager.getCaptureMode());
        assertEquals(CameraMode.RECORD_VIDEO, manager.getCaptureMode().getCameraMode());
        manager.setFlatCameraMode(FlatCameraMode.PHOTO_INTERVAL);
        // Back to video: the camera gets the video mode it had last.
        AtomicReference<String> done = new AtomicReference<>();
        Litchi.refreshEvent.setCameraMode(CameraMode.RECORD_VIDEO, error -> done.set(error == null ? "ok" : error.toString()));
        await(() -> done.get() != null);
        assertEquals(FlatCameraMode.VIDEO_HDR, query(Litchi.getCurrentCamera()::getFlatMode));

        CameraOptions options = CameraOptions.getInstance();
        options.init(RuntimeEnvironment.getApplication());
        // The expected names are the four capture modes listed for this test's setup.
        assertArrayEquals(new String[] {"Video", "Single", "AEB", "Interval"}, options.getCaptureModeNames());
        // The result 2 is the position of "AEB" in the name list above, so the index is into that
        // list.
        assertEquals(2, options.captureModeIndex(LitchiCaptureMode.PHOTO_AEB.getValue()));
    }

    @Test
    public void preferenceStoreKeepsEachValueType() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing is stored under "d" yet, so the default 1.5 comes back.
        assertEquals(1.5, PreferenceStore.getDouble(context, "d", 1.5), 0);
        assertTrue(PreferenceStore.putDouble(context, "d", -0.1));
        assertEquals(-0.1, PreferenceStore.getDouble(context, "d", 1.5), 0);
        PreferenceStore.putString2(context, "s", "x");
        assertEquals("x", PreferenceStore.getString2(context, "s", ""));
        // 1L << 40 is 1099511627776, beyond the int range, so this shows the long is kept whole.
        PreferenceStore.putLong2(context, "l", 1L << 40);
        assertEquals(1L << 40, PreferenceStore.getLong2(context, "l", 0));
        PreferenceStore.putFloat2(context, "f", 2.5f);
        assertEquals(2.5f, PreferenceStore.getFloat2(context, "f", 0), 0);
        PreferenceStore.putInt2(context, "i", -7);
        assertEquals(-7, PreferenceStore.getInt2(context, "i", 0));
        PreferenceStore.putBoolean2(context, "b", true);
        assertTrue(PreferenceStore.getBoolean2(context, "b", false));
        assertTrue(PreferenceStore.clearAll(context));
        // After clearAll, 3 rather than the earlier -7 shows the key now falls back to its
        // default.
        assertEquals(3, PreferenceStore.getInt2(context, "i", 3));
        assertEquals(1.5, PreferenceStore.getDouble(context, "d", 1.5), 0);
    }
}

/*
 * Keeps the app's record of the camera mode and capture mode in step with the drone camera. It
 * translates between the SDK's ShootPhotoMode or FlatCameraMode values and LitchiCaptureMode
 * through four static lookup tables that the constructor fills. Outgoing changes go through
 * setCameraModeInDrone or setCaptureMode. These pick the flat-mode or shoot-photo-mode SDK call
 * according to whether the current camera supports flat modes, and pass the optional callback null
 * on success or an error description. Mode reports coming in through setShootPhotoMode and
 * setFlatCameraMode update captureMode through rememberCaptureMode, which also keeps the last
 * photo and video modes and posts change events.
 */
package com.alnetra.visionplus.manager;

import android.util.Log;

import androidx.core.util.Consumer;

import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.VisionPlusActivity;
import com.alnetra.visionplus.util.LitchiCaptureMode;

import dji.common.camera.SettingsDefinitions.CameraMode;
import dji.common.camera.SettingsDefinitions.FlatCameraMode;
import dji.common.camera.SettingsDefinitions.ShootPhotoMode;
import dji.common.error.DJIError;
import dji.sdk.camera.Camera;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CameraModeManager {
    /**
     * The tables are static, so all instances share them, and the constructor fills them. A lookup
     * made before any instance exists returns null.
     */
    private static final HashMap shootPhotoModeMap = new HashMap(); // mode -> LitchiCaptureMode
    /**
     * The reverse tables are inverted from the forward ones in the constructor. No
     * LitchiCaptureMode appears twice as a value in a forward table, so each reverse table has
     * exactly one entry per forward entry. A mode missing from a reverse table, such as
     * VIDEO_NORMAL in this one, looks up as null.
     */
    private static final HashMap captureToShootPhotoMap = new HashMap(); // LitchiCaptureMode -> mode
    private static final HashMap flatModeMap = new HashMap(); // mode -> LitchiCaptureMode
    private static final HashMap captureToFlatModeMap = new HashMap(); // LitchiCaptureMode -> mode

    /**
     * Set only through setCameraMode. setCameraModeInDrone reads it to decide whether playback has
     * to be exited before a capture mode is applied.
     */
    private CameraMode cameraMode = CameraMode.UNKNOWN;
    private ShootPhotoMode shootPhotoMode = ShootPhotoMode.UNKNOWN;
    private FlatCameraMode flatCameraMode = FlatCameraMode.UNKNOWN;
    /**
     * The mode the app shows. Under emulated AEB it reads PHOTO_AEB while the drone itself is set
     * to single shots.
     */
    private LitchiCaptureMode captureMode = LitchiCaptureMode.UNKNOWN;
    /**
     * These two hold the last photo and video modes, restored when a flat-mode camera switches
     * between photo and video. Under emulated AEB, savedPhotoMode holds PHOTO_SINGLE, the mode
     * actually sent to the drone.
     */
    private LitchiCaptureMode savedPhotoMode = LitchiCaptureMode.PHOTO_SINGLE;
    private LitchiCaptureMode savedVideoMode = LitchiCaptureMode.VIDEO_NORMAL;

    public LitchiCaptureMode getCaptureMode() {
        return captureMode;
    }

    public CameraMode getCameraMode() {
        return cameraMode;
    }

    public void setCameraMode(CameraMode mode) {
        cameraMode = mode;
    }

    public void setCameraModeInDrone(CameraMode mode, Consumer<String> callback) {
        Log.d("CamModeMgr", String.format("setCameraModeInDrone to %s", mode.toString()));
        Camera camera = Litchi.getCurrentCamera();
        if (camera != null) {
            if (camera.isFlatCameraModeSupported()) {
                // Flat-mode cameras are not given a camera mode directly. MEDIA_DOWNLOAD enters
                // playback, and any other mode is turned into a capture mode.
                if (mode == CameraMode.MEDIA_DOWNLOAD) {
                    camera.enterPlayback(djiError -> {
                        if (djiError != null)
                            Log.d("CamModeMgr", String.format("failed to enterPlayback: %s", djiError.getDescription()));
                        if (callback != null) callback.accept(djiError == null ? null : djiError.getDescription());
                    });
                } else {
                    // RECORD_VIDEO restores savedVideoMode, falling back to VIDEO_NORMAL when that
                    // is UNKNOWN. Every other mode restores savedPhotoMode, falling back to
                    // PHOTO_SINGLE.
                    var litchiMode = LitchiCaptureMode.PHOTO_SINGLE;
                    if (mode == CameraMode.RECORD_VIDEO) {
                        litchiMode = savedVideoMode == LitchiCaptureMode.UNKNOWN ? LitchiCaptureMode.VIDEO_NORMAL : savedVideoMode;
                    } else {
                        if (savedPhotoMode != LitchiCaptureMode.UNKNOWN)
                            litchiMode = savedPhotoMode;
                    }
                    // When the last known mode is a playback mode, playback is exited first and
                    // the capture mode is applied only from the exitPlayback callback.
                    if (getCameraMode() == CameraMode.MEDIA_DOWNLOAD || getCameraMode() == CameraMode.PLAYBACK) {
                        Log.d("CamModeMgr", "exiting playback...");
                        // litchiMode is reassigned above, so the lambda needs this effectively
                        // final copy.
                        final var modeToSet = litchiMode;
                        camera.exitPlayback(djiError -> onPlaybackExited(modeToSet, callback, djiError));
                    } else {
                        setCaptureModeInDrone(litchiMode, callback);
                    }
                }
            } else {
                // Cameras without flat-mode support take the CameraMode as given, and the callback
                // gets the outcome of setMode.
                camera.setMode(mode, djiError -> {
                    if (djiError != null)
                        Log.d("CamModeMgr", String.format("failed to set camera to mode %s: %s", mode.toString(), djiError.getDescription()));
                    if (callback != null) callback.accept(djiError == null ? null : djiError.getDescription());
                });
            }
        } else if (callback != null)
            callback.accept("Drone not connected");
    }

    /**
     * An exitPlayback error is only logged; the capture mode is still sent, so the callback
     * reports the result of that later call.
     */
    private void onPlaybackExited(LitchiCaptureMode cm, Consumer<String> callback, DJIError djiError) {
        Log.d("CamModeMgr", "exit playback done");
        if (djiError != null)
            Log.d("CamModeMgr", String.format("failed to exitPlayback: %s", djiError.getDescription()));
        setCaptureModeInDrone(cm, callback);
    }

    /**
     * When Litchi.isAebCountSupported rejects the configured AEB count and offset, a PHOTO_AEB
     * request sends PHOTO_SINGLE to the drone instead. The request is recorded as PHOTO_AEB. In
     * every other case captureMode is left for setShootPhotoMode or setFlatCameraMode to update.
     */
    public void setCaptureMode(LitchiCaptureMode targetMode, Consumer<String> callback) {
        LitchiCaptureMode lcm = targetMode;
        if (targetMode == LitchiCaptureMode.PHOTO_AEB && !Litchi.isAebCountSupported(Litchi.refreshEvent.photoAebCount, VisionPlusActivity.settings.aebOffset)) {
            // AEB not supported by the drone: shoot single photos instead and remember AEB
            lcm = LitchiCaptureMode.PHOTO_SINGLE;
            // The flag is set before rememberCaptureMode, so captureMode becomes PHOTO_AEB while
            // savedPhotoMode becomes PHOTO_SINGLE.
            Litchi.refreshEvent.emulatedAeb = true;
            rememberCaptureMode(targetMode);
        } else if (Litchi.refreshEvent.emulatedAeb && targetMode.getCameraMode() == CameraMode.SHOOT_PHOTO) {
            // Any photo-mode request made while emulating, including a supported PHOTO_AEB, ends
            // the emulation. The flag is cleared first, so savedPhotoMode takes the requested mode
            // rather than PHOTO_SINGLE.
            Litchi.refreshEvent.emulatedAeb = false;
            rememberCaptureMode(targetMode);
        }
        setCaptureModeInDrone(lcm, callback);
    }

    /**
     * A null mode is ignored. Otherwise captureMode is replaced and the CaptureModeChangedEvent
     * and the shared refreshEvent are posted on the event bus.
     */
    public void rememberCaptureMode(LitchiCaptureMode capMode) {
        if (capMode != null) {
            captureMode = capMode;
            // Modes whose camera mode is neither SHOOT_PHOTO nor RECORD_VIDEO update only
            // captureMode, leaving both saved modes unchanged.
            if (captureMode.getCameraMode() == CameraMode.SHOOT_PHOTO)
                savedPhotoMode = Litchi.refreshEvent.emulatedAeb ? LitchiCaptureMode.PHOTO_SINGLE : captureMode;
            else if (captureMode.getCameraMode() == CameraMode.RECORD_VIDEO)
                savedVideoMode = captureMode;
            Log.d("CamModeMgr", String.format("litchi capture mode is now %s (savedPhoto %s savedVideo %s)", captureMode.toString(), savedPhotoMode.toString(), savedVideoMode.toString()));
            Litchi.getEventBus().post(new VisionPlusActivity.CaptureModeChangedEvent());
            Litchi.getEventBus().post(Litchi.refreshEvent);
        }
    }

    /**
     * The mode is translated through the reverse table that matches the camera type. A mode with
     * no entry there is sent to the SDK as null, for example VIDEO_NORMAL on a camera without flat
     * modes.
     */
    public void setCaptureModeInDrone(LitchiCaptureMode mode, Consumer<String> callback) {
        Log.d("CamModeMgr", String.format("setCaptureModeInDrone to %s", mode.toString()));
        Camera camera = Litchi.getCurrentCamera();
        if (camera != null) {
            if (camera.isFlatCameraModeSupported()) {
                camera.setFlatMode((FlatCameraMode) captureToFlatModeMap.get(mode), djiError -> {
                    if (djiError != null)
                        Log.d("CamModeMgr", String.format("failed to setFlatMode: %s", djiError.getDescription()));
                    if (callback != null) callback.accept(djiError == null ? null : djiError.getDescription());
                });
            } else {
                camera.setShootPhotoMode((ShootPhotoMode) captureToShootPhotoMap.get(mode), djiError -> {
                    if (djiError != null)
                        Log.d("CamModeMgr", String.format("failed to setShootPhotoMode: %s", djiError.getDescription()));
                    if (callback != null) callback.accept(djiError == null ? null : djiError.getDescription());
                });
            }
        } else if (callback != null)
            callback.accept("Drone not connected");
    }

    /**
     * The list depends only on Litchi.getModelCode(true), and its order is the order given here.
     * Each call returns a new array. Only codes 38, 40 and 42 include video modes, and unlisted
     * codes get the five photo modes of the default branch.
     */
    public static LitchiCaptureMode[] getAvailableCaptureModes() {
        int code = Litchi.getModelCode(true);
        switch (code) {
            case 15:
                return new LitchiCaptureMode[]{
                        LitchiCaptureMode.PHOTO_SINGLE,
                        LitchiCaptureMode.PHOTO_BURST,
                        LitchiCaptureMode.PHOTO_RAW_BURST,
                        LitchiCaptureMode.PHOTO_HDR,
                        LitchiCaptureMode.PHOTO_AEB,
                        LitchiCaptureMode.PHOTO_INTERVAL
                };
            case 21:
                return new LitchiCaptureMode[]{
                        LitchiCaptureMode.PHOTO_SINGLE,
                        LitchiCaptureMode.PHOTO_BURST,
                        LitchiCaptureMode.PHOTO_AEB,
                        LitchiCaptureMode.PHOTO_INTERVAL,
                        LitchiCaptureMode.PHOTO_SHALLOW_FOCUS
                };
            case 30:
                return new LitchiCaptureMode[]{
                        LitchiCaptureMode.PHOTO_SINGLE,
                        LitchiCaptureMode.PHOTO_BURST,
                        LitchiCaptureMode.PHOTO_EHDR,
                        LitchiCaptureMode.PHOTO_AEB,
                        LitchiCaptureMode.PHOTO_INTERVAL,
                        LitchiCaptureMode.PHOTO_HYPER_LIGHT
                };
            case 26:
            case 27:
            case 28:
                return new LitchiCaptureMode[]{
                        LitchiCaptureMode.PHOTO_SINGLE,
                        LitchiCaptureMode.PHOTO_BURST,
                        LitchiCaptureMode.PHOTO_EHDR,
                        LitchiCaptureMode.PHOTO_AEB,
                        LitchiCaptureMode.PHOTO_INTERVAL,
                        LitchiCaptureMode.PHOTO_HYPER_LIGHT
                };

            case 39:
                return new LitchiCaptureMode[]{
                        LitchiCaptureMode.PHOTO_SINGLE,
                        LitchiCaptureMode.PHOTO_BURST,
                        LitchiCaptureMode.PHOTO_EHDR,
                        LitchiCaptureMode.PHOTO_AEB,
                        LitchiCaptureMode.PHOTO_INTERVAL,
                        LitchiCaptureMode.PHOTO_HYPER_LIGHT
                };
            case 40:
                return new LitchiCaptureMode[]{
                        LitchiCaptureMode.VIDEO_NORMAL,
                        LitchiCaptureMode.PHOTO_SINGLE,
                        LitchiCaptureMode.PHOTO_AEB,
                        LitchiCaptureMode.PHOTO_INTERVAL
                };
            case 38:
                return new LitchiCaptureMode[]{
                        LitchiCaptureMode.VIDEO_NORMAL,
                        LitchiCaptureMode.VIDEO_HDR,
                        LitchiCaptureMode.VIDEO_SLOW_MOTION,
                        LitchiCaptureMode.PHOTO_SINGLE,
                        LitchiCaptureMode.PHOTO_BURST,
                        LitchiCaptureMode.PHOTO_AEB,
                        LitchiCaptureMode.PHOTO_INTERVAL,
                        LitchiCaptureMode.PHOTO_HIGH_RESOLUTION,
                        LitchiCaptureMode.PHOTO_SMART
                };
            case 41:
            case 36:
                return new LitchiCaptureMode[]{
                        LitchiCaptureMode.PHOTO_SINGLE,
                        LitchiCaptureMode.PHOTO_AEB,
                        LitchiCaptureMode.PHOTO_INTERVAL
                };
            case 42:
                return new LitchiCaptureMode[]{
                        LitchiCaptureMode.VIDEO_NORMAL,
                        LitchiCaptureMode.VIDEO_SLOW_MOTION,
                        LitchiCaptureMode.PHOTO_SINGLE,
                        LitchiCaptureMode.PHOTO_BURST,
                        LitchiCaptureMode.PHOTO_AEB,
                        LitchiCaptureMode.PHOTO_INTERVAL,
                        LitchiCaptureMode.PHOTO_SMART
                };
            default:
                return new LitchiCaptureMode[]{
                        LitchiCaptureMode.PHOTO_SINGLE,
                        LitchiCaptureMode.PHOTO_BURST,
                        LitchiCaptureMode.PHOTO_HDR,
                        LitchiCaptureMode.PHOTO_AEB,
                        LitchiCaptureMode.PHOTO_INTERVAL
                };
        }
    }

    /**
     * Applies only when a camera is present and lacks flat-mode support. While AEB is emulated,
     * every report maps to PHOTO_AEB, because the drone is deliberately in single-shot mode then.
     */
    public void setShootPhotoMode(ShootPhotoMode mode) {
        Camera camera = Litchi.getCurrentCamera();
        if (camera != null && !camera.isFlatCameraModeSupported()) {
            var cm = (LitchiCaptureMode) shootPhotoModeMap.get(mode);
            if (Litchi.refreshEvent.emulatedAeb)
                cm = LitchiCaptureMode.PHOTO_AEB;
            // Nothing is stored or posted when the translated mode has not changed, so repeated
            // reports raise no events. A mode missing from the table gives null, which records
            // shootPhotoMode but is then ignored by rememberCaptureMode.
            if (captureMode != cm) {
                shootPhotoMode = mode;
                rememberCaptureMode(cm);
            }
        }
    }

    /**
     * Applies only to flat-mode cameras. Here the AEB substitution is limited to photo modes, so
     * video reports pass through while AEB is emulated.
     */
    public void setFlatCameraMode(FlatCameraMode mode) {
        Camera camera = Litchi.getCurrentCamera();
        if (camera != null && camera.isFlatCameraModeSupported()) {
            var cm = (LitchiCaptureMode) flatModeMap.get(mode);
            if (cm != null && cm.getCameraMode() == CameraMode.SHOOT_PHOTO && Litchi.refreshEvent.emulatedAeb)
                cm = LitchiCaptureMode.PHOTO_AEB;
            if (captureMode != cm) {
                flatCameraMode = mode;
                rememberCaptureMode(cm);
            }
        }
    }

    /**
     * Constructing an instance repeats the same puts into the shared static tables, so the table
     * contents are the same whichever instance built them.
     */
    public CameraModeManager() {
        shootPhotoModeMap.put(ShootPhotoMode.SINGLE, LitchiCaptureMode.PHOTO_SINGLE);
        shootPhotoModeMap.put(ShootPhotoMode.HDR, LitchiCaptureMode.PHOTO_HDR);
        shootPhotoModeMap.put(ShootPhotoMode.BURST, LitchiCaptureMode.PHOTO_BURST);
        shootPhotoModeMap.put(ShootPhotoMode.AEB, LitchiCaptureMode.PHOTO_AEB);
        shootPhotoModeMap.put(ShootPhotoMode.INTERVAL, LitchiCaptureMode.PHOTO_INTERVAL);
        shootPhotoModeMap.put(ShootPhotoMode.TIME_LAPSE, LitchiCaptureMode.PHOTO_TIME_LAPSE);
        shootPhotoModeMap.put(ShootPhotoMode.PANORAMA, LitchiCaptureMode.PHOTO_PANORAMA);
        shootPhotoModeMap.put(ShootPhotoMode.RAW_BURST, LitchiCaptureMode.PHOTO_RAW_BURST);
        shootPhotoModeMap.put(ShootPhotoMode.SHALLOW_FOCUS, LitchiCaptureMode.PHOTO_SHALLOW_FOCUS);
        shootPhotoModeMap.put(ShootPhotoMode.EHDR, LitchiCaptureMode.PHOTO_EHDR);
        shootPhotoModeMap.put(ShootPhotoMode.HYPER_LIGHT, LitchiCaptureMode.PHOTO_HYPER_LIGHT);
        shootPhotoModeMap.put(ShootPhotoMode.HYPER_LAPSE, LitchiCaptureMode.PHOTO_HYPER_LAPSE);
        shootPhotoModeMap.put(ShootPhotoMode.SUPER_RESOLUTION, LitchiCaptureMode.PHOTO_SUPER_RESOLUTION);
        shootPhotoModeMap.put(ShootPhotoMode.HIGH_RESOLUTION, LitchiCaptureMode.PHOTO_HIGH_RESOLUTION);
        shootPhotoModeMap.put(ShootPhotoMode.UNKNOWN, LitchiCaptureMode.UNKNOWN);

        flatModeMap.put(FlatCameraMode.SLOW_MOTION, LitchiCaptureMode.VIDEO_SLOW_MOTION);
        flatModeMap.put(FlatCameraMode.VIDEO_NORMAL, LitchiCaptureMode.VIDEO_NORMAL);
        flatModeMap.put(FlatCameraMode.PHOTO_TIME_LAPSE, LitchiCaptureMode.PHOTO_TIME_LAPSE);
        flatModeMap.put(FlatCameraMode.VIDEO_HDR, LitchiCaptureMode.VIDEO_HDR);
        flatModeMap.put(FlatCameraMode.PHOTO_AEB, LitchiCaptureMode.PHOTO_AEB);
        flatModeMap.put(FlatCameraMode.PHOTO_SINGLE, LitchiCaptureMode.PHOTO_SINGLE);
        flatModeMap.put(FlatCameraMode.PHOTO_BURST, LitchiCaptureMode.PHOTO_BURST);
        flatModeMap.put(FlatCameraMode.PHOTO_HDR, LitchiCaptureMode.PHOTO_HDR);
        flatModeMap.put(FlatCameraMode.PHOTO_INTERVAL, LitchiCaptureMode.PHOTO_INTERVAL);
        flatModeMap.put(FlatCameraMode.PHOTO_COUNTDOWN, LitchiCaptureMode.PHOTO_COUNTDOWN);
        flatModeMap.put(FlatCameraMode.PHOTO_HYPER_LAPSE, LitchiCaptureMode.PHOTO_HYPER_LAPSE);
        flatModeMap.put(FlatCameraMode.PHOTO_HYPER_LIGHT, LitchiCaptureMode.PHOTO_HYPER_LIGHT);
        flatModeMap.put(FlatCameraMode.PHOTO_PANORAMA, LitchiCaptureMode.PHOTO_PANORAMA);
        flatModeMap.put(FlatCameraMode.VIDEO_ASTEROID, LitchiCaptureMode.VIDEO_ASTEROID);
        flatModeMap.put(FlatCameraMode.PHOTO_EHDR, LitchiCaptureMode.PHOTO_EHDR);
        flatModeMap.put(FlatCameraMode.VIDEO_ROCKET, LitchiCaptureMode.VIDEO_ROCKET);
        flatModeMap.put(FlatCameraMode.VIDEO_DRONIE, LitchiCaptureMode.VIDEO_DRONIE);
        flatModeMap.put(FlatCameraMode.VIDEO_CIRCLE, LitchiCaptureMode.VIDEO_CIRCLE);
        flatModeMap.put(FlatCameraMode.VIDEO_HELIX, LitchiCaptureMode.VIDEO_HELIX);
        flatModeMap.put(FlatCameraMode.VIDEO_BOOMERANG, LitchiCaptureMode.VIDEO_BOOMERANG);
        flatModeMap.put(FlatCameraMode.VIDEO_DOLLY_ZOOM, LitchiCaptureMode.VIDEO_DOLLY_ZOOM);
        flatModeMap.put(FlatCameraMode.PHOTO_HIGH_RESOLUTION, LitchiCaptureMode.PHOTO_HIGH_RESOLUTION);
        flatModeMap.put(FlatCameraMode.PHOTO_SUPER_RESOLUTION, LitchiCaptureMode.PHOTO_SUPER_RESOLUTION);
        flatModeMap.put(FlatCameraMode.PHOTO_SMART, LitchiCaptureMode.PHOTO_SMART);
        flatModeMap.put(FlatCameraMode.INTERNAL_AI_SPOT_CHECKING, LitchiCaptureMode.INTERNAL_AI_SPOT_CHECKING);
        flatModeMap.put(FlatCameraMode.UNKNOWN, LitchiCaptureMode.UNKNOWN);

        // The tables are raw HashMaps, so their entries are cast to raw Map.Entry to iterate keys
        // and values.
        for (var kv : (Set<Map.Entry>)shootPhotoModeMap.entrySet()) {
            captureToShootPhotoMap.put(kv.getValue(), kv.getKey());
        }

        for (var kv : (Set<Map.Entry>)flatModeMap.entrySet()) {
            captureToFlatModeMap.put(kv.getValue(), kv.getKey());
        }
    }
}

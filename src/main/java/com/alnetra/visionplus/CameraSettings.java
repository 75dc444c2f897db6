package com.alnetra.visionplus;

import androidx.core.util.Consumer;

import com.alnetra.visionplus.manager.CameraModeManager;
import com.alnetra.visionplus.util.LitchiCaptureMode;

import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SettingsDefinitions;
import dji.common.camera.WhiteBalance;
import dji.sdk.camera.Camera;

/**
 * Camera settings with their defaults. Camera and capture mode state is kept in cameraModeManager.
 */
public class CameraSettings {

    public SettingsDefinitions.Orientation orientation = SettingsDefinitions.Orientation.LANDSCAPE;
    public boolean slowMotionEnabled = false;
    public SettingsDefinitions.PhotoFileFormat photoFileFormat = SettingsDefinitions.PhotoFileFormat.JPEG;
    public SettingsDefinitions.PhotoAspectRatio photoAspectRatio = SettingsDefinitions.PhotoAspectRatio.RATIO_4_3;
    public SettingsDefinitions.PhotoTimeIntervalSettings photoTimeInterval;
    public WhiteBalance whiteBalance = new WhiteBalance(SettingsDefinitions.WhiteBalancePreset.AUTO);
    public SettingsDefinitions.VideoResolution videoResolution = SettingsDefinitions.VideoResolution.RESOLUTION_1920x1080;
    public SettingsDefinitions.VideoFrameRate videoFrameRate = SettingsDefinitions.VideoFrameRate.FRAME_RATE_24_FPS;
    public SettingsDefinitions.VideoFov videoFov = SettingsDefinitions.VideoFov.DEFAULT;
    public SettingsDefinitions.VideoFileFormat videoFileFormat = SettingsDefinitions.VideoFileFormat.MP4;
    public SettingsDefinitions.CameraColor cameraColor = SettingsDefinitions.CameraColor.NONE;
    public SettingsDefinitions.MeteringMode meteringMode = SettingsDefinitions.MeteringMode.AVERAGE;
    public int sharpness = 0;
    public int contrast = 0;
    public int saturation = 0;
    public SettingsDefinitions.AntiFlickerFrequency antiFlickerFrequency = SettingsDefinitions.AntiFlickerFrequency.AUTO;
    public SettingsDefinitions.FocusMode focusMode = SettingsDefinitions.FocusMode.AUTO;
    public SettingsDefinitions.StorageLocation storageLocation = SettingsDefinitions.StorageLocation.SDCARD;
    public SettingsDefinitions.VideoFileCompressionStandard videoCompressionStandard = SettingsDefinitions.VideoFileCompressionStandard.Unknown;
    public SettingsDefinitions.PhotoBurstCount photoBurstCount = SettingsDefinitions.PhotoBurstCount.BURST_COUNT_3;
    public SettingsDefinitions.PhotoAEBCount photoAebCount = SettingsDefinitions.PhotoAEBCount.AEB_COUNT_3;

    public boolean spotMeteringEnabled = false;
    public boolean histogramEnabled = false;
    public boolean levelEnabled = false;
    /** The camera's high-definition live view, as it last reported. */
    public boolean hdLiveViewEnabled = false;

    /**
     * AEB shot as single photos because the camera can't shoot the chosen count or offset
     */
    public boolean emulatedAeb = false;

    /**
     * Set on a refresh that follows a setting the app keeps itself (the photo interval), so it is
     * shown though the camera's values did not change
     */
    public boolean forceUpdate = false;

    /**
     * Tracks the camera and capture modes
     */
    public CameraModeManager cameraModeManager;

    public CameraSettings() {
        cameraModeManager = new CameraModeManager();
    }

    /**
     * Calls errorConsumer with null and changes nothing if there is no camera, the tracked mode
     * already matches, or the camera lacks flat camera mode support.
     */
    public void switchCameraMode(final SettingsDefinitions.CameraMode cameraMode, Consumer errorConsumer) {
        final Camera camera = Litchi.getCurrentCamera();
        if (camera == null || getCameraMode() == cameraMode || !camera.isFlatCameraModeSupported()) {
            errorConsumer.accept(null);
            return;
        }

        setCameraMode(cameraMode, errorConsumer);
    }

    // current camera mode as tracked by the manager
    public SettingsDefinitions.CameraMode getCameraMode() {
        return cameraModeManager.getCameraMode();
    }

    /**
     * @return -- LitchiCaptureMode of the current state of the capture mode.
     */
    public LitchiCaptureMode getCaptureMode() {
        return cameraModeManager.getCaptureMode();
    }

    /**
     * @return list of supported video settings (video modes)
     */
    public ResolutionAndFrameRate[] getSupportedVideoModes() {
        Camera camera = Litchi.getCurrentCamera();
        if (camera == null || camera.getCapabilities() == null) {
            return null;
        }

        ResolutionAndFrameRate[] result = camera.getCapabilities().videoResolutionAndFrameRateRange();
        if (result == null) {
            return null;
        }

        // add narrow-FOV 4K modes to the supported items
        if (Litchi.isMavic2AirCamera()) {
            // nothing to add if the camera already reports a narrow-FOV mode
            for (ResolutionAndFrameRate r : result) {
                // A camera that already reports a narrow mode gets its list back unchanged, so no
                // entries are duplicated.
                if (r.getFov() == SettingsDefinitions.VideoFov.NARROW) {
                    return result;
                }
            }

            // 3840x2160p@23.976fps
            // 3840x2160p@25fps
            // 3840x2160p@29.970fps
            if (!camera.isFlatCameraModeSupported()
                    || this.getCaptureMode().getCameraMode() == SettingsDefinitions.CameraMode.SHOOT_PHOTO
                    || this.getCaptureMode() == LitchiCaptureMode.VIDEO_NORMAL) {

                // Example: 20 reported modes give a 23-entry array, with the added modes at
                // indices 0–2 and the reported ones at 3–22.
                ResolutionAndFrameRate[] withNarrowModes = new ResolutionAndFrameRate[result.length + 3];
                withNarrowModes[0] = new ResolutionAndFrameRate(SettingsDefinitions.VideoResolution.RESOLUTION_3840x2160,
                        SettingsDefinitions.VideoFrameRate.FRAME_RATE_23_DOT_976_FPS,
                        SettingsDefinitions.VideoFov.NARROW);
                withNarrowModes[1] = new ResolutionAndFrameRate(SettingsDefinitions.VideoResolution.RESOLUTION_3840x2160,
                        SettingsDefinitions.VideoFrameRate.FRAME_RATE_25_FPS,
                        SettingsDefinitions.VideoFov.NARROW);
                withNarrowModes[2] = new ResolutionAndFrameRate(SettingsDefinitions.VideoResolution.RESOLUTION_3840x2160,
                        SettingsDefinitions.VideoFrameRate.FRAME_RATE_29_DOT_970_FPS,
                        SettingsDefinitions.VideoFov.NARROW);
                System.arraycopy(result, 0, withNarrowModes, 3, result.length);

                return withNarrowModes;
            }
        }

        return result;
    }

    /**
     * Updates the tracked CameraMode.
     *
     * @param newCameraMode -- The camera mode to store
     */
    public void updateCameraMode(SettingsDefinitions.CameraMode newCameraMode) {
        cameraModeManager.setCameraMode(newCameraMode);
    }

    /**
     * Skips the checks made in switchCameraMode and passes the request straight to the manager.
     */
    public void setCameraMode(SettingsDefinitions.CameraMode mode, Consumer<String> errorConsumer) {
        cameraModeManager.setCameraModeInDrone(mode, errorConsumer);
    }

    /**
     * @param newLitchiCaptureMode -- The LitchiCaptureMode we wish to switch to
     */
    public void setCaptureMode(LitchiCaptureMode newLitchiCaptureMode, Consumer errorConsumer) {
        cameraModeManager.setCaptureModeInDrone(newLitchiCaptureMode, errorConsumer);
    }

    /**
     * Updates the tracked FlatCameraMode.
     *
     * @param mode -- The FlatCameraMode to store
     */
    public void setFlatCameraMode(SettingsDefinitions.FlatCameraMode mode) {
        cameraModeManager.setFlatCameraMode(mode);
    }

    /**
     * Updates the tracked ShootPhotoMode.
     *
     * @param mode -- The ShootPhotoMode to store
     */
    public void setShootPhotoMode(SettingsDefinitions.ShootPhotoMode mode) {
        cameraModeManager.setShootPhotoMode(mode);
    }
}

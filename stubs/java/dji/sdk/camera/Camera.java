package dji.sdk.camera;

import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SettingsDefinitions.CameraMode;
import dji.common.camera.SettingsDefinitions.FlatCameraMode;
import dji.common.camera.SettingsDefinitions.ShootPhotoMode;
import dji.common.camera.SettingsDefinitions.VideoFrameRate;
import dji.common.camera.SettingsDefinitions.VideoResolution;
import dji.common.error.DJIError;
import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;
import dji.sdk.media.MediaManager;

/**
 * Stand-in for the DJI Mobile SDK's camera and the aircraft's camera (the aircraft and its SDK
 * are not available here). It keeps the mode it is set to. Cameras of the newer small aircraft
 * take flat modes (one mode for what to capture and how) and refuse the older camera and shoot
 * photo modes; the others work the other way round. Its media manager reads the aircraft's
 * storage while the camera is in media download mode (playback on flat-mode cameras).
 */
public class Camera extends BaseComponent {
    private final boolean flatModeSupported;
    private final Capabilities capabilities = new Capabilities(new ResolutionAndFrameRate[] {
            new ResolutionAndFrameRate(VideoResolution.RESOLUTION_3840x2160, VideoFrameRate.FRAME_RATE_30_FPS),
            new ResolutionAndFrameRate(VideoResolution.RESOLUTION_2720x1530, VideoFrameRate.FRAME_RATE_30_FPS),
            new ResolutionAndFrameRate(VideoResolution.RESOLUTION_1920x1080, VideoFrameRate.FRAME_RATE_60_FPS),
            new ResolutionAndFrameRate(VideoResolution.RESOLUTION_1920x1080, VideoFrameRate.FRAME_RATE_30_FPS)
    });
    private CameraMode mode = CameraMode.SHOOT_PHOTO;
    private FlatCameraMode flatMode = FlatCameraMode.PHOTO_SINGLE;
    private ShootPhotoMode shootPhotoMode = ShootPhotoMode.SINGLE;

    public Camera(Model model) {
        switch (model) {
            case MAVIC_MINI:
            case DJI_MINI_2:
            case DJI_MINI_SE:
            case MAVIC_AIR_2:
            case DJI_AIR_2S:
            case MAVIC_2_ENTERPRISE_ADVANCED:
                flatModeSupported = true;
                break;
            default:
                flatModeSupported = false;
        }
    }

    public boolean isFlatCameraModeSupported() {
        return flatModeSupported;
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    public synchronized void setMode(CameraMode mode, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (flatModeSupported || mode == null) {
            answer(callback, flatModeSupported ? DJIError.COMMON_UNSUPPORTED : DJIError.COMMON_PARAM_INVALID);
            return;
        }
        this.mode = mode;
        answer(callback, null);
    }

    public synchronized void getMode(CommonCallbacks.CompletionCallbackWith<CameraMode> callback) {
        answer(callback, mode);
    }

    public synchronized void setFlatMode(FlatCameraMode flatMode, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (!flatModeSupported || flatMode == null) {
            answer(callback, flatModeSupported ? DJIError.COMMON_PARAM_INVALID : DJIError.COMMON_UNSUPPORTED);
            return;
        }
        this.flatMode = flatMode;
        String name = flatMode.name();
        mode = name.startsWith("VIDEO") || name.equals("SLOW_MOTION") ? CameraMode.RECORD_VIDEO : CameraMode.SHOOT_PHOTO;
        answer(callback, null);
    }

    public synchronized void getFlatMode(CommonCallbacks.CompletionCallbackWith<FlatCameraMode> callback) {
        answer(callback, flatMode);
    }

    public synchronized void setShootPhotoMode(ShootPhotoMode shootPhotoMode, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (flatModeSupported || shootPhotoMode == null) {
            answer(callback, flatModeSupported ? DJIError.COMMON_UNSUPPORTED : DJIError.COMMON_PARAM_INVALID);
            return;
        }
        this.shootPhotoMode = shootPhotoMode;
        mode = CameraMode.SHOOT_PHOTO;
        answer(callback, null);
    }

    public synchronized void getShootPhotoMode(CommonCallbacks.CompletionCallbackWith<ShootPhotoMode> callback) {
        answer(callback, shootPhotoMode);
    }

    public synchronized void enterPlayback(CommonCallbacks.CompletionCallback<DJIError> callback) {
        mode = CameraMode.PLAYBACK;
        answer(callback, null);
    }

    /** Back to the mode the flat mode or shoot photo mode stands for. */
    public synchronized void exitPlayback(CommonCallbacks.CompletionCallback<DJIError> callback) {
        String name = flatMode.name();
        mode = flatModeSupported && (name.startsWith("VIDEO") || name.equals("SLOW_MOTION"))
                ? CameraMode.RECORD_VIDEO : CameraMode.SHOOT_PHOTO;
        answer(callback, null);
    }

    // --- media (the gallery)
    private final MediaManager mediaManager = new MediaManager(this::isInMediaMode);

    public MediaManager getMediaManager() {
        return mediaManager;
    }

    private synchronized boolean isInMediaMode() {
        return mode == CameraMode.MEDIA_DOWNLOAD || mode == CameraMode.PLAYBACK;
    }
}

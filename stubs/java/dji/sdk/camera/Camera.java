package dji.sdk.camera;

import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SettingsDefinitions.AntiFlickerFrequency;
import dji.common.camera.SettingsDefinitions.CameraMode;
import dji.common.camera.SettingsDefinitions.FlatCameraMode;
import dji.common.camera.SettingsDefinitions.Orientation;
import dji.common.camera.SettingsDefinitions.ShootPhotoMode;
import dji.common.camera.SettingsDefinitions.StorageLocation;
import dji.common.camera.SettingsDefinitions.VideoFileCompressionStandard;
import dji.common.camera.SettingsDefinitions.VideoFrameRate;
import dji.common.camera.SettingsDefinitions.VideoResolution;
import dji.common.camera.SettingsDefinitions.VideoStandard;
import dji.common.error.DJIError;
import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

/**
 * Stand-in for the DJI Mobile SDK's camera and the aircraft's camera (the aircraft and its SDK
 * are not available here). It keeps the mode it is set to. Cameras of the newer small aircraft
 * take flat modes (one mode for what to capture and how) and refuse the older camera and shoot
 * photo modes; the others work the other way round.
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
    private AntiFlickerFrequency antiFlickerFrequency = AntiFlickerFrequency.AUTO;
    private VideoStandard videoStandard = VideoStandard.NTSC;
    private Orientation orientation = Orientation.LANDSCAPE;
    private StorageLocation storageLocation = StorageLocation.SDCARD;
    private VideoFileCompressionStandard compressionStandard = VideoFileCompressionStandard.H264;
    private boolean hdLiveView;
    private boolean autoLockGimbal;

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

    public synchronized void getAntiFlickerFrequency(CommonCallbacks.CompletionCallbackWith<AntiFlickerFrequency> callback) {
        answer(callback, antiFlickerFrequency);
    }

    public synchronized void setAntiFlickerFrequency(AntiFlickerFrequency frequency, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (frequency == null || frequency == AntiFlickerFrequency.UNKNOWN) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        antiFlickerFrequency = frequency;
        answer(callback, null);
    }

    public synchronized void getVideoStandard(CommonCallbacks.CompletionCallbackWith<VideoStandard> callback) {
        answer(callback, videoStandard);
    }

    /** Taken in video mode only, as the camera does. */
    public synchronized void setVideoStandard(VideoStandard standard, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (standard == null || standard == VideoStandard.UNKNOWN || mode != CameraMode.RECORD_VIDEO) {
            answer(callback, standard == null || standard == VideoStandard.UNKNOWN
                    ? DJIError.COMMON_PARAM_INVALID : DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        videoStandard = standard;
        answer(callback, null);
    }

    public synchronized void getOrientation(CommonCallbacks.CompletionCallbackWith<Orientation> callback) {
        answer(callback, orientation);
    }

    public synchronized void setOrientation(Orientation orientation, CommonCallbacks.CompletionCallback<DJIError> callback) {
        this.orientation = orientation;
        answer(callback, null);
    }

    public synchronized void getHDLiveViewEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        answer(callback, hdLiveView);
    }

    public synchronized void setHDLiveViewEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        hdLiveView = enabled;
        answer(callback, null);
    }

    public synchronized void getStorageLocation(CommonCallbacks.CompletionCallbackWith<StorageLocation> callback) {
        answer(callback, storageLocation);
    }

    public synchronized void setStorageLocation(StorageLocation location, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (location == null || location == StorageLocation.UNKNOWN) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        storageLocation = location;
        answer(callback, null);
    }

    public synchronized void getVideoFileCompressionStandard(CommonCallbacks.CompletionCallbackWith<VideoFileCompressionStandard> callback) {
        answer(callback, compressionStandard);
    }

    /** Taken in video mode only, as the camera does. */
    public synchronized void setVideoFileCompressionStandard(VideoFileCompressionStandard standard, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (standard == null || standard == VideoFileCompressionStandard.Unknown || mode != CameraMode.RECORD_VIDEO) {
            answer(callback, standard == null || standard == VideoFileCompressionStandard.Unknown
                    ? DJIError.COMMON_PARAM_INVALID : DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        compressionStandard = standard;
        answer(callback, null);
    }

    public synchronized void getAutoLockGimbalEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        answer(callback, autoLockGimbal);
    }

    public synchronized void setAutoLockGimbalEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        autoLockGimbal = enabled;
        answer(callback, null);
    }

    public synchronized void formatSDCard(CommonCallbacks.CompletionCallback<DJIError> callback) {
        formatStorage(StorageLocation.SDCARD, callback);
    }

    public synchronized void formatStorage(StorageLocation location, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (location == null || location == StorageLocation.UNKNOWN) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        answer(callback, null);
    }

    /** Starts the lens calibration. */
    public synchronized void startCalibration(CommonCallbacks.CompletionCallback<DJIError> callback) {
        answer(callback, null);
    }

    /** The camera's own settings back to their defaults. */
    public synchronized void restoreFactorySettings(CommonCallbacks.CompletionCallback<DJIError> callback) {
        antiFlickerFrequency = AntiFlickerFrequency.AUTO;
        videoStandard = VideoStandard.NTSC;
        orientation = Orientation.LANDSCAPE;
        storageLocation = StorageLocation.SDCARD;
        compressionStandard = VideoFileCompressionStandard.H264;
        hdLiveView = false;
        autoLockGimbal = false;
        answer(callback, null);
    }
}

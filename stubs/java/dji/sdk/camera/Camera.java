/*
 * Imitates the aircraft camera as state held in one object: each setter and getter is synchronized
 * and reports through the inherited answer helpers, so the callbacks run on the shared SDK thread
 * rather than the caller's. The mode field ties the parts together: setFlatMode,
 * setShootPhotoMode, enterPlayback and exitPlayback set it; startShootPhoto, startRecordVideo and
 * the video-only setters require a given value; and the media manager reads it through
 * isInMediaMode.
 */
package dji.sdk.camera;

import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SettingsDefinitions.AntiFlickerFrequency;
import dji.common.camera.SettingsDefinitions.CameraColor;
import dji.common.camera.SettingsDefinitions.CameraMode;
import dji.common.camera.SettingsDefinitions.ExposureCompensation;
import dji.common.camera.SettingsDefinitions.FlatCameraMode;
import dji.common.camera.SettingsDefinitions.Orientation;
import dji.common.camera.SettingsDefinitions.PhotoAEBCount;
import dji.common.camera.SettingsDefinitions.PhotoAspectRatio;
import dji.common.camera.SettingsDefinitions.PhotoBurstCount;
import dji.common.camera.SettingsDefinitions.PhotoFileFormat;
import dji.common.camera.SettingsDefinitions.ShootPhotoMode;
import dji.common.camera.SettingsDefinitions.StorageLocation;
import dji.common.camera.SettingsDefinitions.VideoFileCompressionStandard;
import dji.common.camera.SettingsDefinitions.VideoFileFormat;
import dji.common.camera.SettingsDefinitions.VideoFrameRate;
import dji.common.camera.SettingsDefinitions.VideoResolution;
import dji.common.camera.SettingsDefinitions.VideoStandard;
import dji.common.camera.SettingsDefinitions.WhiteBalancePreset;
import dji.common.camera.WhiteBalance;
import dji.common.error.DJIError;
import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;
import dji.sdk.media.MediaManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DJI Mobile SDK's camera and the aircraft's camera (the aircraft and its SDK
 * are not available here). It keeps the mode it is set to. Cameras of the newer small aircraft
 * take flat modes (one mode for what to capture and how) and refuse the older camera and shoot
 * photo modes; the others work the other way round. It keeps the photo, video and picture
 * settings it is set to; a null setting, a style (saturation, sharpness, contrast) outside -3..3
 * or a custom white balance outside 2000..10000 K is refused. It shoots a photo in photo mode and
 * records in video mode, counting the photos (getPhotoCount) and keeping whether it records
 * (isRecording), and keeps its zoom and exposure compensation, with each photo's
 * (getShotExposures). None of these cameras has several lenses. Its media manager reads the
 * aircraft's storage while the camera is in media download mode (playback on flat-mode cameras).
 */
public class Camera extends BaseComponent {
    private final boolean flatModeSupported;
    /**
     * The same four resolution and frame rate pairs are given for every model, whereas the SDK's
     * capabilities differ from one camera to the next.
     */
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
        displayName = model.getDisplayName() + " camera";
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

    // --- shooting, recording and zoom

    private int photoCount;
    private final List<ExposureCompensation> shotExposures = new ArrayList<>();
    private ExposureCompensation exposureCompensation = ExposureCompensation.N_0_0;
    private boolean recording;
    private int hybridZoomFocalLength = 240;

    public synchronized void startShootPhoto(CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (mode != CameraMode.SHOOT_PHOTO || recording) {
            answer(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        photoCount++;
        shotExposures.add(exposureCompensation);
        answer(callback, null);
    }

    public synchronized void startRecordVideo(CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (mode != CameraMode.RECORD_VIDEO) {
            answer(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        recording = true;
        answer(callback, null);
    }

    public synchronized void stopRecordVideo(CommonCallbacks.CompletionCallback<DJIError> callback) {
        recording = false;
        answer(callback, null);
    }

    public synchronized int getPhotoCount() {
        return photoCount;
    }

    /** The exposure compensation of each photo shot, in order. */
    public synchronized List<ExposureCompensation> getShotExposures() {
        return new ArrayList<>(shotExposures);
    }

    public synchronized void setExposureCompensation(ExposureCompensation ev, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (take(ev, ev != ExposureCompensation.FIXED && ev != ExposureCompensation.UNKNOWN, callback)) {
            exposureCompensation = ev;
        }
    }

    public synchronized void getExposureCompensation(CommonCallbacks.CompletionCallbackWith<ExposureCompensation> callback) {
        answer(callback, exposureCompensation);
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized void setHybridZoomFocalLength(int focalLength, CommonCallbacks.CompletionCallback<DJIError> callback) {
        hybridZoomFocalLength = focalLength;
        answer(callback, null);
    }

    public synchronized void getHybridZoomFocalLength(CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        answer(callback, hybridZoomFocalLength);
    }

    public List<Lens> getLenses() {
        return new ArrayList<>();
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

    /**
     * Only the location is checked and nothing is erased, whereas formatting on an aircraft clears
     * that storage.
     */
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

    // --- the photo, video and picture settings

    private String displayName;
    private PhotoFileFormat photoFileFormat = PhotoFileFormat.JPEG;
    private PhotoAspectRatio photoAspectRatio = PhotoAspectRatio.RATIO_4_3;
    private VideoFileFormat videoFileFormat = VideoFileFormat.MP4;
    private ResolutionAndFrameRate videoResolutionAndFrameRate = capabilities.videoResolutionAndFrameRateRange()[3];
    private WhiteBalance whiteBalance = new WhiteBalance(WhiteBalancePreset.AUTO);
    private CameraColor color = CameraColor.NONE;
    private int saturation;
    private int sharpness;
    private int contrast;
    private PhotoAEBCount photoAEBCount = PhotoAEBCount.AEB_COUNT_3;
    private PhotoBurstCount photoBurstCount = PhotoBurstCount.BURST_COUNT_3;

    public String getDisplayName() {
        return displayName;
    }

    /** Answers whether the value is taken: null and false values are refused. */
    private static boolean take(Object value, boolean valid, CommonCallbacks.CompletionCallback<DJIError> callback) {
        boolean taken = value != null && valid;
        answer(callback, taken ? null : DJIError.COMMON_PARAM_INVALID);
        return taken;
    }

    public synchronized void setPhotoFileFormat(PhotoFileFormat format, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (take(format, true, callback)) {
            photoFileFormat = format;
        }
    }

    public synchronized void getPhotoFileFormat(CommonCallbacks.CompletionCallbackWith<PhotoFileFormat> callback) {
        answer(callback, photoFileFormat);
    }

    public synchronized void setPhotoAspectRatio(PhotoAspectRatio ratio, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (take(ratio, true, callback)) {
            photoAspectRatio = ratio;
        }
    }

    public synchronized void getPhotoAspectRatio(CommonCallbacks.CompletionCallbackWith<PhotoAspectRatio> callback) {
        answer(callback, photoAspectRatio);
    }

    public synchronized void setVideoFileFormat(VideoFileFormat format, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (take(format, true, callback)) {
            videoFileFormat = format;
        }
    }

    public synchronized void getVideoFileFormat(CommonCallbacks.CompletionCallbackWith<VideoFileFormat> callback) {
        answer(callback, videoFileFormat);
    }

    public synchronized void setVideoResolutionAndFrameRate(ResolutionAndFrameRate mode, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (take(mode, true, callback)) {
            videoResolutionAndFrameRate = mode;
        }
    }

    public synchronized void getVideoResolutionAndFrameRate(CommonCallbacks.CompletionCallbackWith<ResolutionAndFrameRate> callback) {
        answer(callback, videoResolutionAndFrameRate);
    }

    public synchronized void setWhiteBalance(WhiteBalance balance, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (take(balance, balance == null || balance.getWhiteBalancePreset() != WhiteBalancePreset.CUSTOM
                || (balance.getColorTemperature() >= 20 && balance.getColorTemperature() <= 100), callback)) {
            whiteBalance = balance;
        }
    }

    public synchronized void getWhiteBalance(CommonCallbacks.CompletionCallbackWith<WhiteBalance> callback) {
        answer(callback, whiteBalance);
    }

    public synchronized void setColor(CameraColor color, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (take(color, true, callback)) {
            this.color = color;
        }
    }

    public synchronized void getColor(CommonCallbacks.CompletionCallbackWith<CameraColor> callback) {
        answer(callback, color);
    }

    public synchronized void setSaturation(int saturation, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (take(saturation, Math.abs(saturation) <= 3, callback)) {
            this.saturation = saturation;
        }
    }

    public synchronized void getSaturation(CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        answer(callback, saturation);
    }

    public synchronized void setSharpness(int sharpness, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (take(sharpness, Math.abs(sharpness) <= 3, callback)) {
            this.sharpness = sharpness;
        }
    }

    public synchronized void getSharpness(CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        answer(callback, sharpness);
    }

    public synchronized void setContrast(int contrast, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (take(contrast, Math.abs(contrast) <= 3, callback)) {
            this.contrast = contrast;
        }
    }

    public synchronized void getContrast(CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        answer(callback, contrast);
    }

    public synchronized void setPhotoAEBCount(PhotoAEBCount count, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (take(count, count != PhotoAEBCount.UNKNOWN, callback)) {
            photoAEBCount = count;
        }
    }

    public synchronized void getPhotoAEBCount(CommonCallbacks.CompletionCallbackWith<PhotoAEBCount> callback) {
        answer(callback, photoAEBCount);
    }

    public synchronized void setPhotoBurstCount(PhotoBurstCount count, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (take(count, count != PhotoBurstCount.UNKNOWN, callback)) {
            photoBurstCount = count;
        }
    }

    public synchronized void getPhotoBurstCount(CommonCallbacks.CompletionCallbackWith<PhotoBurstCount> callback) {
        answer(callback, photoBurstCount);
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

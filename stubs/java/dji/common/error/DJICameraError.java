package dji.common.error;

/**
 * Stand-in for the DJI Mobile SDK's camera error (the aircraft and its SDK are not available
 * here): what the camera's media manager stand-in answers a media command with when it fails.
 */
public class DJICameraError extends DJIError {
    public static final DJICameraError NOT_IN_MEDIA_MODE = new DJICameraError("Camera is not in media download mode");
    public static final DJICameraError FILE_NOT_FOUND = new DJICameraError("File not found on the storage");
    public static final DJICameraError DOWNLOAD_STOPPED = new DJICameraError("File transfer stopped");
    public static final DJICameraError NOT_A_VIDEO = new DJICameraError("Not a video file");
    public static final DJICameraError NO_PLAYBACK = new DJICameraError("No video is playing");

    protected DJICameraError(String description) {
        super(description);
    }
}

package dji.sdk.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import dji.common.camera.SettingsDefinitions.ShootPhotoMode;
import dji.common.camera.SettingsDefinitions.VideoFrameRate;
import dji.common.camera.SettingsDefinitions.VideoResolution;
import dji.common.error.DJICameraError;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Stand-in for the DJI Mobile SDK's media file and a file on the aircraft's storage (the aircraft
 * and its SDK are not available here). A run makes one from the file's bytes (a JPEG with its
 * EXIF and XMP, a DNG, a video) and puts it on the camera's MediaManager (putFile). Its thumbnail
 * and preview are decoded from a JPEG's bytes; other files get a plain grey image. Transfers come
 * in CHUNK-byte pieces on the media thread and stop between pieces when asked to.
 */
public class MediaFile {
    public static final int CHUNK = 32 * 1024;
    static final int THUMBNAIL_WIDTH = 160;
    static final int PREVIEW_WIDTH = 960;

    public enum MediaType {
        JPEG, RAW_DNG, MOV, MP4, PANORAMA, SHALLOW_FOCUS, TIFF, SEQ, TIFF_SEQ, JSON, PHOTO_FOLDER,
        VIDEO_FOLDER, UNKNOWN
    }

    public enum VideoPlaybackStatus {
        STOPPED, PLAYING, PAUSED, UNKNOWN
    }

    public enum VideoFileType {
        NORMAL, TIME_LAPSE, SLOW_MOTION, QUICK_SHOT, HYPERLAPSE, UNKNOWN
    }

    public enum MediaEncodeType {
        H264, H265, MJPEG, NUM, Unknown
    }

    private final String fileName;
    private final MediaType mediaType;
    private final long timeCreated;
    private final byte[] data;
    private int index;
    private int photoGroupId;
    private ShootPhotoMode shootPhotoMode;
    private float durationInSeconds;
    private VideoResolution resolution = VideoResolution.UNKNOWN;
    private VideoFrameRate frameRate = VideoFrameRate.UNKNOWN;
    private VideoFileType videoFileType;
    private MediaEncodeType mediaEncodeType;
    private volatile Bitmap thumbnail;
    private volatile Bitmap preview;
    private volatile boolean stopRequested;
    MediaManager manager;

    // --- what a run puts on the aircraft

    public MediaFile(String fileName, MediaType mediaType, long timeCreated, byte[] data) {
        this.fileName = fileName;
        this.mediaType = mediaType;
        this.timeCreated = timeCreated;
        this.data = data;
        if (mediaType == MediaType.JPEG || mediaType == MediaType.RAW_DNG) {
            shootPhotoMode = ShootPhotoMode.SINGLE;
        }
    }

    /** A photo of a group (burst, AEB, ...) shot with the given mode; the group's files share the id. */
    public MediaFile setPhotoGroup(int photoGroupId, ShootPhotoMode shootPhotoMode) {
        this.photoGroupId = photoGroupId;
        this.shootPhotoMode = shootPhotoMode;
        return this;
    }

    /** A video of this length, mode and encoding. */
    public MediaFile setVideo(float durationInSeconds, VideoResolution resolution, VideoFrameRate frameRate,
            VideoFileType videoFileType, MediaEncodeType mediaEncodeType) {
        this.durationInSeconds = durationInSeconds;
        this.resolution = resolution;
        this.frameRate = frameRate;
        this.videoFileType = videoFileType;
        this.mediaEncodeType = mediaEncodeType;
        return this;
    }

    void setIndex(int index) {
        this.index = index;
    }

    boolean isVideo() {
        return mediaType == MediaType.MOV || mediaType == MediaType.MP4;
    }

    // --- the SDK's media file

    public int getIndex() {
        return index;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return data.length;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public int getPhotoGroupId() {
        return photoGroupId;
    }

    public ShootPhotoMode getShootPhotoMode() {
        return shootPhotoMode;
    }

    public float getDurationInSeconds() {
        return durationInSeconds;
    }

    public VideoResolution getResolution() {
        return resolution;
    }

    public VideoFrameRate getFrameRate() {
        return frameRate;
    }

    public VideoFileType getVideoFileType() {
        return videoFileType;
    }

    public MediaEncodeType getMediaEncodeType() {
        return mediaEncodeType;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public Bitmap getPreview() {
        return preview;
    }

    public void fetchThumbnail(CommonCallbacks.CompletionCallback<DJIError> callback) {
        MediaManager.mediaThread.execute(() -> {
            DJIError error = check();
            if (error == null) {
                thumbnail = image(THUMBNAIL_WIDTH);
            }
            if (callback != null) {
                callback.onResult(error);
            }
        });
    }

    /** Downloads the file into dir as name plus the file's own extension. */
    public void fetchFileData(File dir, String name, DownloadListener<String> listener) {
        stopRequested = false;
        MediaManager.mediaThread.execute(() -> {
            DJIError error = check();
            if (error != null) {
                listener.onFailure(error);
                return;
            }
            String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
            File target = new File(dir, name + "." + extension);
            listener.onStart();
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                error = transfer(0, listener, out);
            } catch (IOException e) {
                error = DJIError.COMMON_EXECUTION_FAILED;
            }
            if (error != null) {
                listener.onFailure(error);
            } else {
                listener.onSuccess(target.getAbsolutePath());
            }
        });
    }

    /** Hands the file's bytes from offset on to the listener as they come. */
    public void fetchFileByteData(long offset, DownloadListener<String> listener) {
        stopRequested = false;
        MediaManager.mediaThread.execute(() -> {
            DJIError error = check();
            if (error == null) {
                listener.onStart();
                try {
                    error = transfer((int) offset, listener, null);
                } catch (IOException e) {
                    error = DJIError.COMMON_EXECUTION_FAILED;
                }
            }
            if (error != null) {
                listener.onFailure(error);
            } else {
                listener.onSuccess(null);
            }
        });
    }

    public void stopFetchingFileData(CommonCallbacks.CompletionCallback<DJIError> callback) {
        stopRequested = true;
        if (callback != null) {
            MediaManager.mediaThread.execute(() -> callback.onResult(null));
        }
    }

    private DJIError transfer(int offset, DownloadListener<String> listener, OutputStream out) throws IOException {
        long total = data.length;
        for (int position = offset; position < data.length; position += CHUNK) {
            if (stopRequested) {
                return DJICameraError.DOWNLOAD_STOPPED;
            }
            int end = Math.min(position + CHUNK, data.length);
            if (out != null) {
                out.write(data, position, end - position);
            } else {
                listener.onRealtimeDataUpdate(Arrays.copyOfRange(data, position, end), position, end == data.length);
            }
            listener.onRateUpdate(total, end, end - position);
            listener.onProgress(total, end);
        }
        return null;
    }

    /** Null when the file can be read now: the camera is in media mode and the file is still there. */
    DJIError check() {
        return manager == null ? DJIError.COMMON_DISCONNECTED : manager.check(this);
    }

    void loadPreview() {
        preview = image(PREVIEW_WIDTH);
    }

    void loadThumbnail() {
        thumbnail = image(THUMBNAIL_WIDTH);
    }

    /** The photo scaled to this width, or a plain grey 16:9 image for what isn't a JPEG. */
    private Bitmap image(int width) {
        Bitmap decoded = mediaType == MediaType.JPEG ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
        if (decoded == null) {
            Bitmap plain = Bitmap.createBitmap(width, width * 9 / 16, Bitmap.Config.ARGB_8888);
            plain.eraseColor(Color.DKGRAY);
            return plain;
        }
        int height = Math.max(1, decoded.getHeight() * width / decoded.getWidth());
        return Bitmap.createScaledBitmap(decoded, width, height, true);
    }
}

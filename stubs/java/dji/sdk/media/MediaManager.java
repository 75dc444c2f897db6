/*
 * Keeps two lists per storage location, the files placed there and the app's last refreshed copy,
 * plus a list state and a single playback session, all guarded by the manager's own lock. Each
 * SDK-style request is queued on the one daemon media thread, so requests run in the order they
 * are made and the media-mode check happens when a request runs, not when it is made. State and
 * playback listeners are called while the lock is held, but completion callbacks are called after
 * it is released. Playback position is advanced from System.nanoTime by a ticker that runs only
 * while a video is PLAYING, and the video stops and rewinds to zero once it reaches the file's
 * duration.
 */
package dji.sdk.media;

import dji.common.camera.SettingsDefinitions.StorageLocation;
import dji.common.error.DJICameraError;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the DJI Mobile SDK's media manager and the aircraft's storage (the aircraft and
 * its SDK are not available here). A run puts files on the SD card or the internal storage
 * (putFile). The app sees a storage's files in its snapshot once it has refreshed that list;
 * files put on since leave the list INCOMPLETE. Listing, fetching, deleting and playback work
 * only while the camera is in media download (or playback) mode, as on the aircraft. A playing
 * video's position runs in real time, reported to the playback listeners at PLAYBACK_RATE_HZ.
 * Everything answers on one media thread.
 */
public class MediaManager {
    public static final int PLAYBACK_RATE_HZ = 10;

    static final ScheduledExecutorService mediaThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "dji-sdk-media");
        thread.setDaemon(true);
        return thread;
    });

    public enum FileListState {
        UP_TO_DATE, INCOMPLETE, RESET, DELETING, RENAMING, SYNCING, UNKNOWN
    }

    public interface FileListStateListener {
        void onFileListStateChange(FileListState state);
    }

    public interface VideoPlaybackStateListener {
        void onUpdate(VideoPlaybackState state);
    }

    public static class VideoPlaybackState {
        private final MediaFile playingMediaFile;
        private final MediaFile.VideoPlaybackStatus playbackStatus;
        private final float playingPosition;

        public VideoPlaybackState(MediaFile playingMediaFile, MediaFile.VideoPlaybackStatus playbackStatus, float playingPosition) {
            this.playingMediaFile = playingMediaFile;
            this.playbackStatus = playbackStatus;
            this.playingPosition = playingPosition;
        }

        public MediaFile getPlayingMediaFile() {
            return playingMediaFile;
        }

        public MediaFile.VideoPlaybackStatus getPlaybackStatus() {
            return playbackStatus;
        }

        public float getPlayingPosition() {
            return playingPosition;
        }
    }

    private final BooleanSupplier inMediaMode;
    private final FetchMediaTaskScheduler scheduler = new FetchMediaTaskScheduler();
    private final Map<StorageLocation, List<MediaFile>> storage = new EnumMap<>(StorageLocation.class);
    private final Map<StorageLocation, List<MediaFile>> snapshots = new EnumMap<>(StorageLocation.class);
    private final Map<StorageLocation, FileListState> states = new EnumMap<>(StorageLocation.class);
    private final List<FileListStateListener> updateListeners = new ArrayList<>();
    private final Map<FileListStateListener, StorageLocation> locationListeners = new java.util.HashMap<>();
    private final List<VideoPlaybackStateListener> playbackListeners = new ArrayList<>();
    private int lastIndex;
    private MediaFile playing;
    private MediaFile.VideoPlaybackStatus playbackStatus = MediaFile.VideoPlaybackStatus.STOPPED;
    private float position;
    private long positionAt;
    private ScheduledFuture<?> playbackTicker;

    /** inMediaMode tells whether the camera is in media download or playback mode now. */
    public MediaManager(BooleanSupplier inMediaMode) {
        this.inMediaMode = inMediaMode;
        for (StorageLocation location : new StorageLocation[] {StorageLocation.SDCARD, StorageLocation.INTERNAL_STORAGE}) {
            storage.put(location, new ArrayList<>());
            snapshots.put(location, new ArrayList<>());
            states.put(location, FileListState.RESET);
        }
    }

    // --- what a run puts on the aircraft

    /** Puts the file on the storage with the next index; the app's list of it is then INCOMPLETE. */
    public synchronized MediaFile putFile(StorageLocation location, MediaFile file) {
        // putFile and getStoredFiles exist only in this stub and not in the SDK's media manager;
        // they let a run place files on the simulated aircraft, with indices that start at 1 and
        // keep counting across both storages.
        file.setIndex(++lastIndex);
        file.manager = this;
        storage.get(location).add(file);
        setState(location, FileListState.INCOMPLETE);
        return file;
    }

    /** The files on the storage now. */
    public synchronized List<MediaFile> getStoredFiles(StorageLocation location) {
        return new ArrayList<>(storage.get(location));
    }

    // --- the SDK's media manager

    public FetchMediaTaskScheduler getScheduler() {
        return scheduler;
    }

    public synchronized List<MediaFile> getSDCardFileListSnapshot() {
        return new ArrayList<>(snapshots.get(StorageLocation.SDCARD));
    }

    public synchronized List<MediaFile> getInternalStorageFileListSnapshot() {
        return new ArrayList<>(snapshots.get(StorageLocation.INTERNAL_STORAGE));
    }

    public synchronized FileListState getSDCardFileListState() {
        return states.get(StorageLocation.SDCARD);
    }

    public synchronized FileListState getInternalStorageFileListState() {
        return states.get(StorageLocation.INTERNAL_STORAGE);
    }

    public synchronized void addUpdateFileListStateListener(FileListStateListener listener) {
        updateListeners.add(listener);
    }

    public synchronized void addUpdateStorageLocationListener(StorageLocation location, FileListStateListener listener) {
        locationListeners.put(listener, location);
    }

    public synchronized void removeFileListStateCallback(FileListStateListener listener) {
        updateListeners.remove(listener);
        locationListeners.remove(listener);
    }

    public void refreshFileListOfStorageLocation(StorageLocation location, CommonCallbacks.CompletionCallback<DJIError> callback) {
        mediaThread.execute(() -> {
            DJIError error = null;
            if (!inMediaMode.getAsBoolean()) {
                error = DJICameraError.NOT_IN_MEDIA_MODE;
            } else if (storage.containsKey(location)) {
                synchronized (this) {
                    setState(location, FileListState.SYNCING);
                    snapshots.put(location, new ArrayList<>(storage.get(location)));
                    setState(location, FileListState.UP_TO_DATE);
                }
            } else {
                error = DJIError.COMMON_PARAM_INVALID;
            }
            if (callback != null) {
                callback.onResult(error);
            }
        });
    }

    /** Deletes the files from their storage; answers the files it could not find and an error then. */
    public void deleteFiles(List<MediaFile> files, CommonCallbacks.CompletionCallbackWithTwoParam<List<MediaFile>, DJICameraError> callback) {
        mediaThread.execute(() -> {
            if (!inMediaMode.getAsBoolean()) {
                callback.onFailure(DJICameraError.NOT_IN_MEDIA_MODE);
                return;
            }
            List<MediaFile> failed = new ArrayList<>();
            synchronized (this) {
                for (MediaFile file : files) {
                    StorageLocation location = locationOf(file);
                    if (location == null) {
                        failed.add(file);
                        continue;
                    }
                    setState(location, FileListState.DELETING);
                    storage.get(location).remove(file);
                    snapshots.get(location).remove(file);
                    setState(location, FileListState.UP_TO_DATE);
                }
            }
            callback.onSuccess(failed, failed.isEmpty() ? null : DJICameraError.FILE_NOT_FOUND);
        });
    }

    public synchronized void addMediaUpdatedVideoPlaybackStateListener(VideoPlaybackStateListener listener) {
        playbackListeners.add(listener);
    }

    public synchronized void removeMediaUpdatedVideoPlaybackStateListener(VideoPlaybackStateListener listener) {
        playbackListeners.remove(listener);
    }

    public void playVideoMediaFile(MediaFile file, CommonCallbacks.CompletionCallback<DJIError> callback) {
        playback(callback, () -> {
            DJIError error = check(file);
            if (error == null && !file.isVideo()) {
                error = DJICameraError.NOT_A_VIDEO;
            }
            if (error == null) {
                playing = file;
                position = 0;
                setPlayback(MediaFile.VideoPlaybackStatus.PLAYING);
            }
            return error;
        });
    }

    public void pause(CommonCallbacks.CompletionCallback<DJIError> callback) {
        playback(callback, () -> {
            if (playbackStatus != MediaFile.VideoPlaybackStatus.PLAYING) {
                return DJICameraError.NO_PLAYBACK;
            }
            setPlayback(MediaFile.VideoPlaybackStatus.PAUSED);
            return null;
        });
    }

    public void resume(CommonCallbacks.CompletionCallback<DJIError> callback) {
        playback(callback, () -> {
            if (playbackStatus != MediaFile.VideoPlaybackStatus.PAUSED) {
                return DJICameraError.NO_PLAYBACK;
            }
            setPlayback(MediaFile.VideoPlaybackStatus.PLAYING);
            return null;
        });
    }

    public void stop(CommonCallbacks.CompletionCallback<DJIError> callback) {
        playback(callback, () -> {
            position = 0;
            setPlayback(MediaFile.VideoPlaybackStatus.STOPPED);
            return null;
        });
    }

    /** Seeks the playing or paused video to this many seconds from its start. */
    public void moveToPosition(float seconds, CommonCallbacks.CompletionCallback<DJIError> callback) {
        playback(callback, () -> {
            if (playing == null || playbackStatus == MediaFile.VideoPlaybackStatus.STOPPED) {
                return DJICameraError.NO_PLAYBACK;
            }
            position = Math.max(0, Math.min(seconds, playing.getDurationInSeconds()));
            setPlayback(playbackStatus);
            return null;
        });
    }

    // --- the aircraft's side

    private interface PlaybackCommand {
        DJIError run();
    }

    private void playback(CommonCallbacks.CompletionCallback<DJIError> callback, PlaybackCommand command) {
        mediaThread.execute(() -> {
            DJIError error;
            synchronized (this) {
                error = inMediaMode.getAsBoolean() ? command.run() : DJICameraError.NOT_IN_MEDIA_MODE;
            }
            if (callback != null) {
                callback.onResult(error);
            }
        });
    }

    /** Sets the status from the position now, (re)starts or ends the ticker and reports the state. */
    private void setPlayback(MediaFile.VideoPlaybackStatus status) {
        playbackStatus = status;
        positionAt = System.nanoTime();
        if (status == MediaFile.VideoPlaybackStatus.PLAYING && playbackTicker == null) {
            // At PLAYBACK_RATE_HZ = 10 the period is 1000 / 10 = 100 ms, so listeners receive
            // about ten position updates a second while a video plays.
            long period = 1000 / PLAYBACK_RATE_HZ;
            playbackTicker = mediaThread.scheduleAtFixedRate(this::tick, period, period, TimeUnit.MILLISECONDS);
        } else if (status != MediaFile.VideoPlaybackStatus.PLAYING && playbackTicker != null) {
            playbackTicker.cancel(false);
            playbackTicker = null;
        }
        report();
    }

    private synchronized void tick() {
        if (playbackStatus != MediaFile.VideoPlaybackStatus.PLAYING) {
            return;
        }
        long now = System.nanoTime();
        // Adding the real elapsed time, rather than a fixed 0.1 s per tick, keeps the position
        // accurate when a tick runs late; positionAt is also reset by setPlayback, so time spent
        // paused is never counted.
        position += (now - positionAt) / 1e9f;
        positionAt = now;
        if (position >= playing.getDurationInSeconds()) {
            position = 0;
            setPlayback(MediaFile.VideoPlaybackStatus.STOPPED);
        } else {
            report();
        }
    }

    private void report() {
        VideoPlaybackState state = new VideoPlaybackState(playing, playbackStatus, position);
        for (VideoPlaybackStateListener listener : new ArrayList<>(playbackListeners)) {
            listener.onUpdate(state);
        }
    }

    private void setState(StorageLocation location, FileListState state) {
        states.put(location, state);
        for (FileListStateListener listener : new ArrayList<>(updateListeners)) {
            listener.onFileListStateChange(state);
        }
        for (Map.Entry<FileListStateListener, StorageLocation> entry : new ArrayList<>(locationListeners.entrySet())) {
            if (entry.getValue() == location) {
                entry.getKey().onFileListStateChange(state);
            }
        }
    }

    private StorageLocation locationOf(MediaFile file) {
        for (Map.Entry<StorageLocation, List<MediaFile>> entry : storage.entrySet()) {
            if (entry.getValue().contains(file)) {
                return entry.getKey();
            }
        }
        return null;
    }

    synchronized DJIError check(MediaFile file) {
        if (!inMediaMode.getAsBoolean()) {
            return DJICameraError.NOT_IN_MEDIA_MODE;
        }
        return locationOf(file) == null ? DJICameraError.FILE_NOT_FOUND : null;
    }
}

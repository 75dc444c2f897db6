package dji.sdk.media;

import dji.common.error.DJIError;

/**
 * Stand-in for the DJI Mobile SDK's transfer listener (the aircraft and its SDK are not available
 * here): what a media file transfer reports, on the media thread.
 */
public interface DownloadListener<E> {
    void onStart();

    void onRateUpdate(long total, long current, long persize);

    void onRealtimeDataUpdate(byte[] data, long position, boolean isLastPack);

    void onProgress(long total, long current);

    void onSuccess(E result);

    void onFailure(DJIError error);
}

package dji.sdk.media;

/**
 * Stand-in for the DJI Mobile SDK's fetch task (the aircraft and its SDK are not available here):
 * a thumbnail or preview of one file to fetch through the media manager's scheduler, which
 * answers its callback on the media thread.
 */
public class FetchMediaTask {
    public interface Callback {
        void onUpdate(MediaFile file, FetchMediaTaskContent content, dji.common.error.DJIError error);
    }

    final MediaFile file;
    final FetchMediaTaskContent content;
    final Callback callback;

    public FetchMediaTask(MediaFile file, FetchMediaTaskContent content, Callback callback) {
        this.file = file;
        this.content = content;
        this.callback = callback;
    }
}

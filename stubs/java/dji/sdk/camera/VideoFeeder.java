package dji.sdk.camera;

import dji.common.airlink.PhysicalSource;

/**
 * Stand-in for the DJI Mobile SDK's video feeder (the aircraft and its SDK are not available
 * here): the aircraft's two video feeds and the source each carries, the main camera and the FPV
 * camera until the OcuSync link assigns others.
 */
public class VideoFeeder {
    private static VideoFeeder instance;

    private final VideoFeed primary = new VideoFeed(PhysicalSource.MAIN_CAM);
    private final VideoFeed secondary = new VideoFeed(PhysicalSource.FPV_CAM);

    public static synchronized VideoFeeder getInstance() {
        if (instance == null) {
            instance = new VideoFeeder();
        }
        return instance;
    }

    public VideoFeed getPrimaryVideoFeed() {
        return primary;
    }

    public VideoFeed getSecondaryVideoFeed() {
        return secondary;
    }

    public static class VideoFeed {
        private PhysicalSource source;

        VideoFeed(PhysicalSource source) {
            this.source = source;
        }

        public synchronized PhysicalSource getVideoSource() {
            return source;
        }

        /** Set by the link that assigns the sources. */
        public synchronized void setVideoSource(PhysicalSource source) {
            this.source = source;
        }
    }
}

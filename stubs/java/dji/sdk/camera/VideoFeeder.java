package dji.sdk.camera;

import dji.common.airlink.PhysicalSource;
import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKManager;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the DJI Mobile SDK's video feeds (the aircraft and its SDK are not available
 * here). While an aircraft is connected its main camera sends FRAME_RATE frames a second on the
 * primary feed, and on the transcoded feed (the feed the SDK re-encodes for streaming); aircraft
 * with an FPV camera (Inspire 2, Matrice 200 series) send its frames on the secondary feed, which
 * the others lack (null). A frame stands in for an H.264 access unit: the start code 0 0 0 1, a
 * NAL header (0x65 for the key frame every FRAME_RATE frames, else 0x41), the picture's width and
 * height (16 bits each, big-endian) and the frame number (32 bits), padded to FRAME_SIZE bytes.
 * Listeners get the frames on the feeder's own thread. Each feed carries a source, the main camera
 * and the FPV camera until the OcuSync link assigns others.
 */
public class VideoFeeder {
    public static final int FRAME_RATE = 30;
    public static final int FRAME_SIZE = 512;

    public interface VideoDataListener {
        void onReceive(byte[] videoBuffer, int size);
    }

    public interface VideoFeed {
        boolean addVideoDataListener(VideoDataListener listener);

        boolean addVideoDataListener(VideoDataListener listener, boolean decodingEnabled);

        boolean removeVideoDataListener(VideoDataListener listener);

        Set<VideoDataListener> getListeners();

        PhysicalSource getVideoSource();

        /** Set by the link that assigns the sources. */
        void setVideoSource(PhysicalSource source);
    }

    private static class Feed implements VideoFeed {
        private final Set<VideoDataListener> listeners = new CopyOnWriteArraySet<>();
        private final int width;
        private final int height;
        private PhysicalSource source;

        Feed(int width, int height, PhysicalSource source) {
            this.width = width;
            this.height = height;
            this.source = source;
        }

        @Override
        public synchronized PhysicalSource getVideoSource() {
            return source;
        }

        @Override
        public synchronized void setVideoSource(PhysicalSource source) {
            this.source = source;
        }

        @Override
        public boolean addVideoDataListener(VideoDataListener listener) {
            return listeners.add(listener);
        }

        @Override
        public boolean addVideoDataListener(VideoDataListener listener, boolean decodingEnabled) {
            return listeners.add(listener);
        }

        @Override
        public boolean removeVideoDataListener(VideoDataListener listener) {
            return listeners.remove(listener);
        }

        @Override
        public Set<VideoDataListener> getListeners() {
            return listeners;
        }

        void send(int frame) {
            ByteBuffer buffer = ByteBuffer.allocate(FRAME_SIZE);
            buffer.putInt(1).put((byte) (frame % FRAME_RATE == 0 ? 0x65 : 0x41))
                    .putShort((short) width).putShort((short) height).putInt(frame);
            for (VideoDataListener listener : listeners) {
                listener.onReceive(buffer.array(), FRAME_SIZE);
            }
        }
    }

    private static VideoFeeder instance;

    private final Feed primary = new Feed(1280, 720, PhysicalSource.MAIN_CAM);
    private final Feed transcoded = new Feed(1280, 720, PhysicalSource.MAIN_CAM);
    private final Feed secondary = new Feed(640, 480, PhysicalSource.FPV_CAM);
    private int frame;

    public static synchronized VideoFeeder getInstance() {
        if (instance == null) {
            instance = new VideoFeeder();
        }
        return instance;
    }

    private VideoFeeder() {
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "dji-video");
            t.setDaemon(true);
            return t;
        });
        thread.scheduleAtFixedRate(this::sendFrame, 0, 1000 / FRAME_RATE, TimeUnit.MILLISECONDS);
    }

    private void sendFrame() {
        if (DJISDKManager.getInstance().getProduct() == null) {
            return;
        }
        primary.send(frame);
        transcoded.send(frame);
        if (getSecondaryVideoFeed() != null) {
            secondary.send(frame);
        }
        frame++;
    }

    public VideoFeed getPrimaryVideoFeed() {
        return primary;
    }

    public VideoFeed getSecondaryVideoFeed() {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        if (product == null) {
            return null;
        }
        switch (product.getModel()) {
            case INSPIRE_2:
            case MATRICE_200:
            case MATRICE_210:
            case MATRICE_210_RTK:
            case MATRICE_200_V2:
            case MATRICE_210_V2:
            case MATRICE_210_RTK_V2:
                return secondary;
            default:
                return null;
        }
    }

    public VideoFeed provideTranscodedVideoFeed() {
        return transcoded;
    }

    public boolean isLensDistortionCalibrationNeeded() {
        return false;
    }

    public boolean isFetchKeyFrameNeeded() {
        return false;
    }
}

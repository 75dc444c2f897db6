package dji.sdk.codec;

import android.content.Context;

import dji.midware.usb.P3.UsbAccessoryService;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the DJI Mobile SDK's video decoder (the aircraft and its SDK are not available
 * here; the SDK decodes H.264 onto a surface natively). It decodes the stream of the VideoFeeder
 * stand-in: it checks each frame's start code, takes the picture's size from it and counts the
 * frames. After a key frame is asked for (resetKeyFrame, resetDecoder) it waits for one. There is
 * no picture, so nothing is drawn on the surface. A destroyed decoder takes no more frames.
 *
 * Test hooks: decoderFor(surface) is the decoder decoding onto that surface, getFrameCount() the
 * frames it decoded.
 */
public class DJICodecManager {
    public enum VideoSource {
        CAMERA,
        FPV,
        SECONDARY_CAMERA,
        UNKNOWN
    }

    private static final Map<Object, DJICodecManager> decoders = new ConcurrentHashMap<>();

    private Object surface;
    private UsbAccessoryService.VideoStreamSource source;
    private int videoWidth;
    private int videoHeight;
    private int frameCount;
    private boolean waitingForKeyFrame = true;
    private boolean destroyed;
    private boolean peakFocusThresholdEnabled;
    private float peakFocusThreshold;
    private boolean overexposureWarningEnabled;

    public DJICodecManager(Context context, Object surface, int width, int height,
                           UsbAccessoryService.VideoStreamSource source) {
        this.surface = surface;
        this.source = source;
        decoders.put(surface, this);
    }

    public static DJICodecManager decoderFor(Object surface) {
        return decoders.get(surface);
    }

    public void sendDataToDecoder(byte[] videoBuffer, int size, VideoSource source) {
        decode(videoBuffer, size);
    }

    public void sendDataToDecoder(byte[] videoBuffer, int size, int sourceIndex) {
        decode(videoBuffer, size);
    }

    private synchronized void decode(byte[] videoBuffer, int size) {
        ByteBuffer frame = ByteBuffer.wrap(videoBuffer, 0, size);
        if (destroyed || size < 13 || frame.getInt() != 1) {
            return;
        }
        boolean keyFrame = frame.get() == 0x65;
        if (waitingForKeyFrame && !keyFrame) {
            return;
        }
        waitingForKeyFrame = false;
        videoWidth = frame.getShort();
        videoHeight = frame.getShort();
        frameCount++;
    }

    public synchronized Integer getVideoWidth() {
        return videoWidth;
    }

    public synchronized Integer getVideoHeight() {
        return videoHeight;
    }

    public synchronized int getFrameCount() {
        return frameCount;
    }

    public synchronized void changeOutputSurface(Object surface) {
        decoders.remove(this.surface);
        this.surface = surface;
        decoders.put(surface, this);
    }

    public synchronized void resetKeyFrame() {
        waitingForKeyFrame = true;
    }

    public synchronized void resetDecoder() {
        videoWidth = 0;
        videoHeight = 0;
        waitingForKeyFrame = true;
    }

    public synchronized void switchSource(UsbAccessoryService.VideoStreamSource source) {
        this.source = source;
    }

    public void setSurfaceToBlack() {
    }

    public void cleanSurface() {
    }

    public synchronized void destroyCodec() {
        destroyed = true;
        decoders.remove(surface);
    }

    public synchronized void setPeakFocusThresholdEnabled(boolean enabled) {
        peakFocusThresholdEnabled = enabled;
    }

    public synchronized void setPeakFocusThreshold(float threshold) {
        peakFocusThreshold = threshold;
    }

    public synchronized void setOverexposureWarningEnabled(boolean enabled) {
        overexposureWarningEnabled = enabled;
    }
}

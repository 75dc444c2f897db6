package dji.sdk.sdkmanager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the DJI Mobile SDK's live stream manager (the aircraft and its SDK are not
 * available here; the SDK pushes the aircraft's video to an RTMP server). startStream connects to
 * the server of the live URL (rtmp://host[:port]/app/key, port 1935 when none is given) over TCP,
 * opens the RTMP handshake (C0 and C1) and holds the connection while it streams; stopStream
 * closes it. No aircraft, a URL that is not rtmp, or a server that can't be reached fail the
 * start with a negative code; the error listeners hear of an unreachable server. Audio, bit rate
 * and resolution settings are kept.
 */
public class LiveStreamManager {
    public interface OnLiveErrorStatusListener {
        void onError(int status, String message);
    }

    private final Set<OnLiveErrorStatusListener> errorListeners = new CopyOnWriteArraySet<>();
    private String liveUrl;
    private Socket connection;
    private long startTime;
    private boolean audioStreamingEnabled;
    private boolean audioMuted;
    private LiveVideoBitRateMode bitRateMode = LiveVideoBitRateMode.AUTO;
    private float bitRate;
    private LiveVideoResolution resolution;

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    /** 0 when streaming; -1 without an aircraft or with a URL that is not rtmp, -3 unreachable. */
    public synchronized int startStream() {
        if (isStreaming()) {
            return 0;
        }
        URI uri;
        try {
            uri = new URI(liveUrl);
        } catch (Exception e) {
            return -1;
        }
        if (DJISDKManager.getInstance().getProduct() == null || !"rtmp".equals(uri.getScheme()) || uri.getHost() == null) {
            return -1;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()), 5000);
            byte[] c1 = new byte[1536];
            new Random().nextBytes(c1);
            for (int i = 0; i < 8; i++) {
                c1[i] = 0;
            }
            OutputStream out = socket.getOutputStream();
            out.write(3);
            out.write(c1);
            out.flush();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            for (OnLiveErrorStatusListener listener : errorListeners) {
                listener.onError(-3, e.getMessage());
            }
            return -3;
        }
        connection = socket;
        return 0;
    }

    public synchronized void stopStream() {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ignored) {
            }
            connection = null;
        }
    }

    public synchronized boolean isStreaming() {
        return connection != null;
    }

    public void setStartTime() {
        startTime = System.currentTimeMillis();
    }

    public void setAudioStreamingEnabled(boolean enabled) {
        audioStreamingEnabled = enabled;
    }

    public void setAudioMuted(boolean muted) {
        audioMuted = muted;
    }

    public boolean isLiveAudioEnabled() {
        return audioStreamingEnabled;
    }

    /** The stand-in streams at the rate it is given. */
    public boolean isVideoStreamSpeedConfigurable() {
        return false;
    }

    public void setLiveVideoBitRateMode(LiveVideoBitRateMode mode) {
        bitRateMode = mode;
    }

    public void setLiveVideoBitRate(float bitRate) {
        this.bitRate = bitRate;
    }

    public void setLiveVideoResolution(LiveVideoResolution resolution) {
        this.resolution = resolution;
    }

    public LiveVideoResolution getLiveVideoResolution() {
        return resolution;
    }

    public void addLiveErrorStatusListener(OnLiveErrorStatusListener listener) {
        errorListeners.add(listener);
    }
}

package com.alnetra.visionplus;

import com.alnetra.visionplus.manager.ConnectionManager;

/**
 * Stand-in for the app's H.264 parser and RTMP streamer, a native library that is absent here. It
 * parses nothing and streams nothing: frames handed to it are dropped, and a live stream through
 * it never runs (the app streams through the SDK's live stream manager instead).
 */
public final class H264Parser {
    public static void nativeInit(Object videoManager, ConnectionManager connectionManager) {
    }

    public static void nativeDestroy() {
    }

    public static void enableVideoDecoding() {
    }

    public static void parse(byte[] videoBuffer, int size) {
    }

    public static void startLive(String url, boolean recordAudio) {
    }

    public static void endLive() {
    }

    public static boolean isLiveStreaming() {
        return false;
    }

    public static void setRecordMicrophone(boolean record) {
    }
}

package com.alnetra.visionplus;

/**
 * Bindings to the native video tracker in the litchi_track library.
 */

public abstract class VideoTracking {
    static {
        // Runs once when the class is first used, before any native method can be called. If the
        // library is missing, this throws UnsatisfiedLinkError.
        System.loadLibrary("litchi_track");
    }

    /**
     * Initializes the native tracker.
     */
    public static native void nativeInit(Object publishEvent);

    /**
     * Releases the native tracker.
     */
    public static native void nativeDestroy();


    /**
     * Resets the track rect
     */
    public static native void nativeResetTrackRect(float x, float y);

    /**
     * Resets the tracker
     */
    public static native void nativeReset();

    /**
     * Sets the track rect
     */
    public static native void nativeSetTrackingRect(float left, float top, float width, float height);

    /**
     * Passes a video frame to the tracker.
     */
    public static native void nativeProcessFrame(long frameHandle);


}

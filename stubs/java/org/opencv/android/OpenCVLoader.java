package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader (OpenCV's Android SDK loads its native library for Android
 * only): initDebug loads the native OpenCV library of this machine, which the real OpenCV Java
 * package ships, and tells whether it loaded.
 */
public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}

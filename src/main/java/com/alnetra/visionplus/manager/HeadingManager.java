package com.alnetra.visionplus.manager;

/**
 * Where the heading comes from: its listeners get each new heading in degrees.
 */
public final class HeadingManager {
    public interface HeadingListener {
        void onHeadingChanged(float heading);
    }
}

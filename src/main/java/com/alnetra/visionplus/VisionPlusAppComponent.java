package com.alnetra.visionplus;

/**
 * The application component's own entry: it hears when the application is ready.
 */
public interface VisionPlusAppComponent extends LitchiListener {
}

/*
 * Single-method contract for objects that take a VisionPlusActivity reference.
 */
package com.alnetra.visionplus;

public interface ActivityAware {
    void attachActivity(VisionPlusActivity visionPlusActivity);
}

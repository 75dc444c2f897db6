package com.alnetra.visionplus;

/**
 * Declares no members of its own. Concrete subclasses provide what these interfaces require.
 */
public abstract class MissionEventAdapter implements VisionPlusAppComponent, v0.b_2.b_3, x0.a_2 {
}

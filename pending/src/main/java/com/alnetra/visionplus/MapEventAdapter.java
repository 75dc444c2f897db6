package com.alnetra.visionplus;

/**
 * Declares no members of its own. Concrete subclasses provide what these interfaces require.
 */
public abstract class MapEventAdapter implements r0.b_2, v0.a_2.a_3, v0.b_2.d_2, x0.a_2 {
}

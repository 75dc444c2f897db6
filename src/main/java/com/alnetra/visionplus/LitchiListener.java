/*
 * Single-method callback interface that hands implementers one object once it is ready.
 */
package com.alnetra.visionplus;

public interface LitchiListener {
    void onLitchiReady(Litchi litchi);
}

package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard VR toolkit's Eye (the toolkit is not served by the registry here; it
 * is a renderer): one eye's view, passed to StereoRenderer.onDrawEye. The stand-in CardboardView
 * has no GL surface and draws no eyes, so it makes none.
 */
public class Eye {
}

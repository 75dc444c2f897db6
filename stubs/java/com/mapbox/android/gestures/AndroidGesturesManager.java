package com.mapbox.android.gestures;

/**
 * Stand-in for the gestures manager of the legacy Mapbox Maps SDK (the SDK needs its native GL
 * renderer, which doesn't load here). Its one caller, MapboxMapController, calls it by minified
 * names: getGesturesManager().d().F(15f). What d() and F stand for in the real gestures library is
 * not plain (most likely a detector and one of its thresholds), so they are not pointed at a real
 * member: the stand-in keeps the value under the names the call uses and detects no gestures.
 */
public class AndroidGesturesManager {
    private final Detector detector = new Detector();

    /** The detector the caller reaches as d(). */
    public Detector d() {
        return detector;
    }

    public static class Detector {
        private float threshold;

        /** Sets the value the caller passes as F(value). */
        public void F(float value) {
            threshold = value;
        }

        /** Stand-in getter: the value last passed to F. */
        public float getThreshold() {
            return threshold;
        }
    }
}

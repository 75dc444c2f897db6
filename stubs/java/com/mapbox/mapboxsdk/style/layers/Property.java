package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the legacy Mapbox Maps SDK's Property constants (the SDK needs its native GL
 * renderer, which doesn't load here): the style specification's values the app uses.
 */
public final class Property {
    public static final String ICON_ANCHOR_CENTER = "center";
    public static final String ICON_ANCHOR_BOTTOM = "bottom";
    public static final String ICON_ROTATION_ALIGNMENT_MAP = "map";
    public static final String CIRCLE_PITCH_ALIGNMENT_MAP = "map";

    private Property() {
    }
}

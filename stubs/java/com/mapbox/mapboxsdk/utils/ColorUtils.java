package com.mapbox.mapboxsdk.utils;

import android.graphics.Color;

import java.util.Locale;

/**
 * Stand-in for the legacy Mapbox Maps SDK's ColorUtils (the SDK needs its native GL renderer,
 * which doesn't load here): a colour int as a style's "rgba(r, g, b, a)" string.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    public static String colorToRgbaString(int color) {
        return String.format(Locale.US, "rgba(%d, %d, %d, %.3f)", Color.red(color), Color.green(color),
                Color.blue(color), Color.alpha(color) / 255f);
    }
}

package com.mapbox.mapboxsdk.maps;

/**
 * Stand-in for the legacy Mapbox Maps SDK's UiSettings (the SDK needs its native GL renderer,
 * which doesn't load here): the switches the app sets, kept and read back.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean compassEnabled = true;
    private boolean increaseRotateThresholdWhenScaling;
    private boolean rotateGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setIncreaseRotateThresholdWhenScaling(boolean increase) {
        increaseRotateThresholdWhenScaling = increase;
    }

    public boolean isIncreaseRotateThresholdWhenScaling() {
        return increaseRotateThresholdWhenScaling;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }
}

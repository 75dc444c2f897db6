package com.mapbox.android.telemetry;

/**
 * Stand-in for Mapbox's telemetry client (usage events sent to Mapbox; its only caller reaches it
 * through the stand-in map SDK's Telemetry and switches it off): an on/off switch, nothing is sent.
 */
public class MapboxTelemetry {
    private boolean enabled = true;

    public boolean disable() {
        enabled = false;
        return true;
    }

    /** Stand-in getter: whether the client is switched on. */
    public boolean isEnabled() {
        return enabled;
    }
}

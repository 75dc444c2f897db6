package com.mapbox.mapboxsdk.maps;

import com.mapbox.android.telemetry.MapboxTelemetry;

/**
 * Stand-in for the legacy Mapbox Maps SDK's Telemetry holder (the SDK needs its native GL
 * renderer, which doesn't load here). The app reaches its hidden accessor obtainTelemetry by
 * reflection to switch telemetry off, so that accessor keeps its name and stays private static.
 */
public class Telemetry {
    private static MapboxTelemetry telemetry;

    private Telemetry() {
    }

    private static synchronized MapboxTelemetry obtainTelemetry() {
        if (telemetry == null) {
            telemetry = new MapboxTelemetry();
        }
        return telemetry;
    }
}

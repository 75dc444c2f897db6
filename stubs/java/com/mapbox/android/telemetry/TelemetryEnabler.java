package com.mapbox.android.telemetry;

/**
 * Stand-in for Mapbox's telemetry switch (see MapboxTelemetry): keeps the state last set.
 */
public class TelemetryEnabler {
    public enum State {
        ENABLED, DISABLED
    }

    private static State state = State.ENABLED;

    public static synchronized State updateTelemetryState(State telemetryState) {
        state = telemetryState;
        return state;
    }

    /** Stand-in getter: the state last set. */
    public static synchronized State getTelemetryState() {
        return state;
    }
}

package dji.common.mission.waypoint;

/**
 * Stand-in for the DJI Mobile SDK's waypoint turn modes (the aircraft and its SDK are not
 * available here), with the SDK's constants and their numbers.
 */
public enum WaypointTurnMode {
    CLOCKWISE(0), COUNTER_CLOCKWISE(1);

    private final int value;

    WaypointTurnMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

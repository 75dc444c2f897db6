package dji.common.mission.waypoint;

/**
 * Stand-in for the DJI Mobile SDK's waypoint action types (the aircraft and its SDK are not
 * available here), with the SDK's constants and their numbers.
 */
public enum WaypointActionType {
    STAY(0), START_TAKE_PHOTO(1), START_RECORD(2), STOP_RECORD(3), ROTATE_AIRCRAFT(4), GIMBAL_PITCH(5),
    PHOTO_GROUPING(6), CAMERA_ZOOM(7), CAMERA_FOCUS(8), FINE_TUNE_GIMBAL_PITCH(16), RESET_GIMBAL_YAW(17);

    private final int value;

    WaypointActionType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The type with that number, or null. */
    public static WaypointActionType find(int value) {
        for (WaypointActionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}

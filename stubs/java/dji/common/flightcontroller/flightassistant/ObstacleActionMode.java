package dji.common.flightcontroller.flightassistant;

/**
 * Stand-in for the DJI Mobile SDK's obstacle action modes (the aircraft and its SDK are not
 * available here), with the SDK's values.
 */
public enum ObstacleActionMode {
    CLOSE(0), STOP(1), APAS(2), UNKNOWN(255);

    private final int value;

    ObstacleActionMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ObstacleActionMode find(int value) {
        for (ObstacleActionMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}

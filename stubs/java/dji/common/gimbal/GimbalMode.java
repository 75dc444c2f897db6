package dji.common.gimbal;

/**
 * Stand-in for the DJI Mobile SDK's gimbal work modes (the aircraft and its SDK are not available
 * here), with the SDK's values.
 */
public enum GimbalMode {
    FREE(0), FPV(1), YAW_FOLLOW(2), UNKNOWN(255);

    private final int value;

    GimbalMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static GimbalMode find(int value) {
        for (GimbalMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}

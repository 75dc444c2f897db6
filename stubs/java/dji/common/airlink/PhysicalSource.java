package dji.common.airlink;

/**
 * Stand-in for the DJI Mobile SDK's video sources of the aircraft (the aircraft and its SDK are
 * not available here), with the SDK's values.
 */
public enum PhysicalSource {
    EXT(0), LB(1), HDMI(2), AV(3), MAIN_CAM(4), FPV_CAM(5), LEFT_CAM(6), RIGHT_CAM(7), TOP_CAM(8),
    UNKNOWN(255);

    private final int value;

    PhysicalSource(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static PhysicalSource find(int value) {
        for (PhysicalSource item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}

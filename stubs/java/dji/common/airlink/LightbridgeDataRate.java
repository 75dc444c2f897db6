package dji.common.airlink;

/**
 * Stand-in for the DJI Mobile SDK's Lightbridge video data rate (the aircraft and its SDK are not
 * available here), with the SDK's values.
 */
public enum LightbridgeDataRate {
    BANDWIDTH_4_MBPS(1), BANDWIDTH_6_MBPS(2), BANDWIDTH_8_MBPS(3), BANDWIDTH_10_MBPS(4),
    UNKNOWN(255);

    private final int value;

    LightbridgeDataRate(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static LightbridgeDataRate find(int value) {
        for (LightbridgeDataRate item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}

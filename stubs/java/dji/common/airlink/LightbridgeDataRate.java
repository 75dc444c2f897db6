package dji.common.airlink;

/**
 * Stand-in for the DJI Mobile SDK's Lightbridge video data rates (the aircraft and its SDK are
 * not available here), numbered from 1.
 */
public enum LightbridgeDataRate {
    BANDWIDTH_4_MBPS(1),
    BANDWIDTH_6_MBPS(2),
    BANDWIDTH_8_MBPS(3),
    BANDWIDTH_10_MBPS(4),
    UNKNOWN(255);

    private final int value;

    LightbridgeDataRate(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static LightbridgeDataRate find(int value) {
        for (LightbridgeDataRate rate : values()) {
            if (rate.value == value) {
                return rate;
            }
        }
        return UNKNOWN;
    }
}

package dji.common.airlink;

/**
 * Stand-in for the DJI Mobile SDK's channel selection mode of a video link (the aircraft and its
 * SDK are not available here), with the SDK's values.
 */
public enum ChannelSelectionMode {
    AUTO(0), MANUAL(1), UNKNOWN(255);

    private final int value;

    ChannelSelectionMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ChannelSelectionMode find(int value) {
        for (ChannelSelectionMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}

package dji.common.airlink;

/**
 * Stand-in for the DJI Mobile SDK's OcuSync channel bandwidth (the aircraft and its SDK are not
 * available here), with the SDK's values.
 */
public enum OcuSyncBandwidth {
    Bandwidth20MHz(0), Bandwidth10MHz(1), Bandwidth40MHZ(2), Unknown(255);

    private final int value;

    OcuSyncBandwidth(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static OcuSyncBandwidth find(int value) {
        for (OcuSyncBandwidth item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return Unknown;
    }
}

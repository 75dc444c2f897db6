package dji.common.flightcontroller.flightassistant;

/**
 * Stand-in for the DJI Mobile SDK's downward fill light modes (the aircraft and its SDK are not
 * available here), with the SDK's values.
 */
public enum FillLightMode {
    AUTO(0), ON(1), OFF(2), BEACON(3), UNKNOWN(255);

    private final int value;

    FillLightMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static FillLightMode find(int value) {
        for (FillLightMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}

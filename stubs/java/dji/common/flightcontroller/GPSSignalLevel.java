package dji.common.flightcontroller;

/**
 * Stand-in for the DJI Mobile SDK's GPS signal levels (the aircraft and its SDK are not available
 * here), with the SDK's constants and their numbers.
 */
public enum GPSSignalLevel {
    LEVEL_0(0), LEVEL_1(1), LEVEL_2(2), LEVEL_3(3), LEVEL_4(4), LEVEL_5(5), LEVEL_6(6), LEVEL_7(7),
    LEVEL_8(8), LEVEL_9(9), LEVEL_10(10), NONE(255);

    private final int value;

    GPSSignalLevel(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static GPSSignalLevel find(int value) {
        for (GPSSignalLevel item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return NONE;
    }
}

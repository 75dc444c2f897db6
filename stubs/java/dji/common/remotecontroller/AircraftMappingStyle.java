package dji.common.remotecontroller;

/**
 * Stand-in for the DJI Mobile SDK's stick modes (the aircraft and its SDK are not available
 * here), with the SDK's constants and their numbers.
 */
public enum AircraftMappingStyle {
    STYLE_1(1), STYLE_2(2), STYLE_3(3), STYLE_CUSTOM(4), UNKNOWN(255);

    private final int value;

    AircraftMappingStyle(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

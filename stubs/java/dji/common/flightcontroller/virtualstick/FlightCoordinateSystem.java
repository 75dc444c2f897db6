package dji.common.flightcontroller.virtualstick;

/**
 * Stand-in for the DJI Mobile SDK's virtual-stick coordinate systems (the aircraft and its SDK are
 * not available here), with the SDK's constants and their numbers.
 */
public enum FlightCoordinateSystem {
    GROUND(0), BODY(1);

    private final int value;

    FlightCoordinateSystem(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static FlightCoordinateSystem find(int value) {
        for (FlightCoordinateSystem item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}

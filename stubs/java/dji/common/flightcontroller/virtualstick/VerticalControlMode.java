package dji.common.flightcontroller.virtualstick;

/**
 * Stand-in for the DJI Mobile SDK's virtual-stick vertical modes (the aircraft and its SDK are not
 * available here), with the SDK's constants and their numbers.
 */
public enum VerticalControlMode {
    VELOCITY(0), POSITION(1);

    private final int value;

    VerticalControlMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static VerticalControlMode find(int value) {
        for (VerticalControlMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}

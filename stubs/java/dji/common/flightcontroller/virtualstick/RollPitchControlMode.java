package dji.common.flightcontroller.virtualstick;

/**
 * Stand-in for the DJI Mobile SDK's virtual-stick roll and pitch modes (the aircraft and its SDK
 * are not available here), with the SDK's constants and their numbers.
 */
public enum RollPitchControlMode {
    ANGLE(0), VELOCITY(1);

    private final int value;

    RollPitchControlMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static RollPitchControlMode find(int value) {
        for (RollPitchControlMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}

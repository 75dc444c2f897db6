package dji.common.flightcontroller.virtualstick;

/**
 * Stand-in for the DJI Mobile SDK's virtual-stick yaw modes (the aircraft and its SDK are not
 * available here), with the SDK's constants and their numbers.
 */
public enum YawControlMode {
    ANGLE(0), ANGULAR_VELOCITY(1);

    private final int value;

    YawControlMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static YawControlMode find(int value) {
        for (YawControlMode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}

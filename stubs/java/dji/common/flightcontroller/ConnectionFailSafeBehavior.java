package dji.common.flightcontroller;

/**
 * Stand-in for the DJI Mobile SDK's behaviour on a lost remote-controller signal (the aircraft and
 * its SDK are not available here), with the SDK's values.
 */
public enum ConnectionFailSafeBehavior {
    HOVER(0), LANDING(1), GO_HOME(2), UNKNOWN(255);

    private final int value;

    ConnectionFailSafeBehavior(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ConnectionFailSafeBehavior find(int value) {
        for (ConnectionFailSafeBehavior item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}

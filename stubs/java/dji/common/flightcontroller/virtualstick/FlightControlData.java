package dji.common.flightcontroller.virtualstick;

/**
 * Stand-in for the DJI Mobile SDK's virtual-stick command (the aircraft and its SDK are not
 * available here). In velocity mode and the ground frame, roll is the north velocity and pitch the
 * east velocity in m/s, yaw the yaw rate in degrees/s (clockwise positive) and the vertical
 * throttle the climb rate in m/s.
 */
public class FlightControlData {
    private float pitch;
    private float roll;
    private float yaw;
    private float verticalThrottle;

    public FlightControlData(float pitch, float roll, float yaw, float verticalThrottle) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
        this.verticalThrottle = verticalThrottle;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float getYaw() {
        return yaw;
    }

    public float getVerticalThrottle() {
        return verticalThrottle;
    }
}

package dji.common.gimbal;

/**
 * Stand-in for the DJI Mobile SDK's gimbal attitude (the aircraft and its SDK are not available
 * here): pitch, roll and yaw in degrees.
 */
public class Attitude {
    private final float pitch;
    private final float roll;
    private final float yaw;

    public Attitude(float pitch, float roll, float yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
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
}

package dji.common.flightcontroller;

/**
 * Stand-in for the DJI Mobile SDK's aircraft attitude (the aircraft and its SDK are not available
 * here): pitch, roll and yaw in degrees; yaw is the heading, -180..180, 0 north.
 */
public class Attitude {
    public final double pitch;
    public final double roll;
    public final double yaw;

    public Attitude(double pitch, double roll, double yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }
}

package dji.common.gimbal;

/**
 * Stand-in for the DJI Mobile SDK's gimbal state (the aircraft and its SDK are not available
 * here): the gimbal's attitude in degrees and its yaw relative to the aircraft's nose.
 */
public class GimbalState {
    public interface Callback {
        void onUpdate(GimbalState state);
    }

    private final Attitude attitude;
    private final float yawRelativeToAircraftHeading;

    public GimbalState(Attitude attitude, float yawRelativeToAircraftHeading) {
        this.attitude = attitude;
        this.yawRelativeToAircraftHeading = yawRelativeToAircraftHeading;
    }

    public Attitude getAttitudeInDegrees() {
        return attitude;
    }

    public float getYawRelativeToAircraftHeading() {
        return yawRelativeToAircraftHeading;
    }
}

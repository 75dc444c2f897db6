package dji.common.gimbal;

/**
 * Stand-in for the DJI Mobile SDK's gimbal state (the aircraft and its SDK are not available
 * here): the attitude the gimbal reports.
 */
public class GimbalState {
    public interface Callback {
        void onUpdate(GimbalState state);
    }

    private final Attitude attitudeInDegrees;

    public GimbalState(Attitude attitudeInDegrees) {
        this.attitudeInDegrees = attitudeInDegrees;
    }

    public Attitude getAttitudeInDegrees() {
        return attitudeInDegrees;
    }
}

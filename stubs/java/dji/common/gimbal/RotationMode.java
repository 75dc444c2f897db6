package dji.common.gimbal;

/**
 * Stand-in for the DJI Mobile SDK's gimbal rotation modes (the aircraft and its SDK are not
 * available here): by an angle, to an angle, or at a speed in degrees/s.
 */
public enum RotationMode {
    RELATIVE_ANGLE, ABSOLUTE_ANGLE, SPEED
}

package dji.common.gimbal;

/**
 * Stand-in for the DJI Mobile SDK's gimbal rotation mode (the aircraft and its SDK are not
 * available here): a rotation by angles from where the gimbal is, to absolute angles, or at
 * speeds.
 */
public enum RotationMode {
    RELATIVE_ANGLE,
    ABSOLUTE_ANGLE,
    SPEED
}

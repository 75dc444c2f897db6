package dji.common.gimbal;

/**
 * Stand-in for the DJI Mobile SDK's gimbal capability keys (the aircraft and its SDK are not
 * available here): the axes a gimbal may turn.
 */
public enum CapabilityKey {
    ADJUST_PITCH,
    ADJUST_YAW,
    ADJUST_ROLL
}

package dji.sdk.gimbal;

import dji.sdk.base.BaseComponent;

/**
 * Stand-in for the DJI Mobile SDK's gimbal and the aircraft's gimbal (the aircraft and its SDK
 * are not available here).
 */
public class Gimbal extends BaseComponent {
}

package dji.sdk.mission.hotpoint;

import dji.common.util.CommonCallbacks;

/**
 * Stand-in for the DJI Mobile SDK's hotpoint (orbit) mission operator (the aircraft and its SDK
 * are not available here): only its speed limit. The aircraft circles a hotpoint at most at
 * MAX_SPEED m/s along the circle and MAX_ANGULAR_VELOCITY degrees per second; the answer comes on
 * an SDK thread.
 */
public class HotpointMissionOperator {
    public static final double MAX_SPEED = 10;
    public static final double MAX_ANGULAR_VELOCITY = 30;

    public static void getMaxAngularVelocityForRadius(double radius, CommonCallbacks.CompletionCallbackWith<Float> callback) {
        float max = (float) Math.min(MAX_ANGULAR_VELOCITY, Math.toDegrees(MAX_SPEED / radius));
        new Thread(() -> callback.onSuccess(max), "dji-sdk").start();
    }
}

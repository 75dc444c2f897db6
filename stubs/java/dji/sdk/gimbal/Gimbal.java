package dji.sdk.gimbal;

import dji.common.error.DJIError;
import dji.common.gimbal.Attitude;
import dji.common.gimbal.GimbalState;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

import java.util.concurrent.ScheduledFuture;

/**
 * Stand-in for the DJI Mobile SDK's gimbal and the aircraft's gimbal (the aircraft and its SDK
 * are not available here). It turns to an angle at once, or at a speed for SPEED_HOLD seconds
 * after each speed command, with its pitch kept within -90..30 degrees, and reports its attitude
 * at STATE_RATE_HZ while a state callback is set.
 */
public class Gimbal extends BaseComponent {
    public static final double SPEED_HOLD = 0.5;

    private float pitch;
    private float roll;
    private float yaw;
    private float pitchSpeed;
    private float rollSpeed;
    private float yawSpeed;
    private double speedUntil;
    private double lastTick;
    private GimbalState.Callback stateCallback;
    private ScheduledFuture<?> ticker;

    public synchronized void rotate(Rotation rotation, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (rotation.getMode() == RotationMode.SPEED) {
            pitchSpeed = axis(rotation.getPitch(), 0);
            rollSpeed = axis(rotation.getRoll(), 0);
            yawSpeed = axis(rotation.getYaw(), 0);
            speedUntil = clock() + SPEED_HOLD;
        } else {
            boolean relative = rotation.getMode() == RotationMode.RELATIVE_ANGLE;
            pitch = clampPitch(relative ? pitch + axis(rotation.getPitch(), 0) : axis(rotation.getPitch(), pitch));
            roll = relative ? roll + axis(rotation.getRoll(), 0) : axis(rotation.getRoll(), roll);
            yaw = relative ? yaw + axis(rotation.getYaw(), 0) : axis(rotation.getYaw(), yaw);
        }
        answer(callback, null);
    }

    public synchronized void setStateCallback(GimbalState.Callback callback) {
        stateCallback = callback;
        if (callback != null && ticker == null) {
            lastTick = clock();
            ticker = report(this::tick);
        }
    }

    private void tick() {
        GimbalState.Callback callback;
        GimbalState state;
        synchronized (this) {
            double now = clock();
            double dt = Math.max(0, Math.min(now, speedUntil) - lastTick);
            pitch = clampPitch((float) (pitch + pitchSpeed * dt));
            roll += rollSpeed * dt;
            yaw += yawSpeed * dt;
            lastTick = now;
            callback = stateCallback;
            state = new GimbalState(new Attitude(pitch, roll, yaw));
        }
        if (callback != null) {
            callback.onUpdate(state);
        }
    }

    private static float axis(float value, float unchanged) {
        return value == Rotation.NO_ROTATION ? unchanged : value;
    }

    private static float clampPitch(float value) {
        return Math.max(-90, Math.min(30, value));
    }
}

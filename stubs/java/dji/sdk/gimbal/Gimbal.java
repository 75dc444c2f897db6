package dji.sdk.gimbal;

import dji.common.error.DJIError;
import dji.common.gimbal.Attitude;
import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.GimbalMode;
import dji.common.gimbal.GimbalState;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.util.CommonCallbacks;
import dji.common.util.DJIParamCapability;
import dji.sdk.base.BaseComponent;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the DJI Mobile SDK's gimbal and the aircraft's gimbal (the aircraft and its SDK
 * are not available here). It turns in pitch (-90 to 30 degrees), roll and yaw (relative to the
 * aircraft's nose, -180 to 180), at once for angle rotations; speeds (rotations in SPEED mode, or
 * the SDK's speed control) turn it by plain integration while the state callback, which reports
 * it at STATE_RATE_HZ, is set. It keeps the settings it is given.
 */
public class Gimbal extends BaseComponent {
    public static final int STATE_RATE_HZ = 10;

    private final Map<CapabilityKey, DJIParamCapability> capabilities = new EnumMap<>(CapabilityKey.class);
    private float pitch;
    private float roll;
    private float yaw;
    private float pitchSpeed;
    private float rollSpeed;
    private float yawSpeed;
    private GimbalState.Callback stateCallback;
    private ScheduledFuture<?> ticker;
    private GimbalMode mode = GimbalMode.YAW_FOLLOW;
    private boolean pitchRangeExtension;
    private boolean yawSimultaneousFollow;

    public Gimbal() {
        for (CapabilityKey key : CapabilityKey.values()) {
            capabilities.put(key, new DJIParamCapability(true));
        }
    }

    public Map<CapabilityKey, DJIParamCapability> getCapabilities() {
        return capabilities;
    }

    /** Reports the state at STATE_RATE_HZ on the SDK thread while a callback is set. */
    public synchronized void setStateCallback(GimbalState.Callback callback) {
        stateCallback = callback;
        if (callback != null && ticker == null) {
            long period = 1000 / STATE_RATE_HZ;
            ticker = sdkThread.scheduleAtFixedRate(this::tick, period, period, TimeUnit.MILLISECONDS);
        } else if (callback == null && ticker != null) {
            ticker.cancel(false);
            ticker = null;
        }
    }

    public synchronized void rotate(Rotation rotation, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (rotation == null || rotation.getMode() == null) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        if (rotation.getMode() == RotationMode.SPEED) {
            setSpeed(rotation.getPitch(), rotation.getRoll(), rotation.getYaw());
        } else {
            boolean relative = rotation.getMode() == RotationMode.RELATIVE_ANGLE;
            if (rotation.getPitch() != Rotation.NO_ROTATION) {
                pitch = (relative ? pitch : 0) + rotation.getPitch();
            }
            if (rotation.getRoll() != Rotation.NO_ROTATION) {
                roll = (relative ? roll : 0) + rotation.getRoll();
            }
            if (rotation.getYaw() != Rotation.NO_ROTATION) {
                yaw = (relative ? yaw : 0) + rotation.getYaw();
            }
            limit();
        }
        answer(callback, null);
    }

    /** Back to level and straight ahead, still. */
    public synchronized void reset(CommonCallbacks.CompletionCallback<DJIError> callback) {
        pitch = roll = yaw = 0;
        pitchSpeed = rollSpeed = yawSpeed = 0;
        answer(callback, null);
    }

    /** Speeds in degrees per second (NO_ROTATION stops that axis) until the next speeds. */
    public synchronized void setSpeed(float pitchSpeed, float rollSpeed, float yawSpeed) {
        this.pitchSpeed = pitchSpeed == Rotation.NO_ROTATION ? 0 : pitchSpeed;
        this.rollSpeed = rollSpeed == Rotation.NO_ROTATION ? 0 : rollSpeed;
        this.yawSpeed = yawSpeed == Rotation.NO_ROTATION ? 0 : yawSpeed;
    }

    private void limit() {
        pitch = Math.max(-90f, Math.min(30f, pitch));
        yaw = yaw - 360f * (float) Math.floor((yaw + 180f) / 360f);
    }

    private void tick() {
        GimbalState.Callback callback;
        GimbalState state;
        synchronized (this) {
            float dt = 1f / STATE_RATE_HZ;
            pitch += pitchSpeed * dt;
            roll += rollSpeed * dt;
            yaw += yawSpeed * dt;
            limit();
            callback = stateCallback;
            state = new GimbalState(new Attitude(pitch, roll, yaw), yaw);
        }
        if (callback != null) {
            callback.onUpdate(state);
        }
    }

    public void setMode(GimbalMode mode, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (mode == null || mode == GimbalMode.UNKNOWN) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        this.mode = mode;
        answer(callback, null);
    }

    public void getMode(CommonCallbacks.CompletionCallbackWith<GimbalMode> callback) {
        answer(callback, mode);
    }

    public void getPitchRangeExtensionEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        answer(callback, pitchRangeExtension);
    }

    public void setPitchRangeExtensionEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        pitchRangeExtension = enabled;
        answer(callback, null);
    }

    public void getYawSimultaneousFollowEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        answer(callback, yawSimultaneousFollow);
    }

    public void setYawSimultaneousFollowEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        yawSimultaneousFollow = enabled;
        answer(callback, null);
    }
}

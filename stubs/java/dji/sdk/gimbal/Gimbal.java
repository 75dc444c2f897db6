package dji.sdk.gimbal;

import dji.common.error.DJIError;
import dji.common.gimbal.GimbalMode;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

/**
 * Stand-in for the DJI Mobile SDK's gimbal and the aircraft's gimbal (the aircraft and its SDK
 * are not available here): it keeps the settings it is given.
 */
public class Gimbal extends BaseComponent {
    private GimbalMode mode = GimbalMode.YAW_FOLLOW;
    private boolean pitchRangeExtension;
    private boolean yawSimultaneousFollow;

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

package dji.sdk.remotecontroller;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

/**
 * Stand-in for the DJI Mobile SDK's remote controller and the aircraft's remote controller (the
 * aircraft and its SDK are not available here): it keeps the settings it is given.
 */
public class RemoteController extends BaseComponent {
    private boolean secondaryVideoOutputEnabled;

    public void setSecondaryVideoOutputEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        secondaryVideoOutputEnabled = enabled;
        answer(callback, null);
    }

    public void getSecondaryVideoOutputEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        answer(callback, secondaryVideoOutputEnabled);
    }
}

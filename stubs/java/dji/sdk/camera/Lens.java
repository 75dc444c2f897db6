package dji.sdk.camera;

import dji.common.camera.SettingsDefinitions.LensType;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

/**
 * Stand-in for the DJI Mobile SDK's camera lens (the aircraft and its SDK are not available here):
 * one lens of a camera with several, of its type, keeping its zoom.
 */
public class Lens extends BaseComponent {
    private final LensType type;
    private int hybridZoomFocalLength;

    public Lens(LensType type) {
        this.type = type;
    }

    public LensType getType() {
        return type;
    }

    public void setHybridZoomFocalLength(int focalLength, CommonCallbacks.CompletionCallback<DJIError> callback) {
        hybridZoomFocalLength = focalLength;
        answer(callback, null);
    }

    public void getHybridZoomFocalLength(CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        answer(callback, hybridZoomFocalLength);
    }
}

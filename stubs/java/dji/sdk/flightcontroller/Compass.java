package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

/**
 * Stand-in for the DJI Mobile SDK's compass of the aircraft (the aircraft and its SDK are not
 * available here): it starts a calibration on request.
 */
public class Compass extends BaseComponent {
    private boolean calibrating;

    public void startCalibration(CommonCallbacks.CompletionCallback<DJIError> callback) {
        calibrating = true;
        answer(callback, null);
    }

    public boolean isCalibrating() {
        return calibrating;
    }
}

package dji.sdk.remotecontroller;

import dji.common.error.DJIError;
import dji.common.remotecontroller.AircraftMappingStyle;
import dji.common.remotecontroller.HardwareState;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

import java.util.concurrent.ScheduledFuture;

/**
 * Stand-in for the DJI Mobile SDK's remote controller and the aircraft's remote controller (the
 * aircraft and its SDK are not available here): it keeps the settings it is given, and reports its
 * sticks, dial and mode switch (set through getHardwareState()) at STATE_RATE_HZ while a hardware
 * state callback is set.
 */
public class RemoteController extends BaseComponent {
    private boolean secondaryVideoOutputEnabled;
    private AircraftMappingStyle aircraftMappingStyle = AircraftMappingStyle.STYLE_2;
    private final HardwareState hardwareState = new HardwareState();
    private HardwareState.HardwareStateCallback hardwareStateCallback;
    private ScheduledFuture<?> ticker;

    public void setSecondaryVideoOutputEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        secondaryVideoOutputEnabled = enabled;
        answer(callback, null);
    }

    public void getSecondaryVideoOutputEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        answer(callback, secondaryVideoOutputEnabled);
    }

    public void setAircraftMappingStyle(AircraftMappingStyle style, CommonCallbacks.CompletionCallback<DJIError> callback) {
        aircraftMappingStyle = style;
        answer(callback, null);
    }

    public void getAircraftMappingStyle(CommonCallbacks.CompletionCallbackWith<AircraftMappingStyle> callback) {
        answer(callback, aircraftMappingStyle);
    }

    public HardwareState getHardwareState() {
        return hardwareState;
    }

    public synchronized void setHardwareStateCallback(HardwareState.HardwareStateCallback callback) {
        hardwareStateCallback = callback;
        if (callback != null && ticker == null) {
            ticker = report(() -> {
                HardwareState.HardwareStateCallback current = hardwareStateCallback;
                if (current != null) {
                    current.onUpdate(hardwareState);
                }
            });
        }
    }
}

package dji.sdk.battery;

import dji.common.battery.BatteryState;
import dji.sdk.base.BaseComponent;

import java.util.concurrent.ScheduledFuture;

/**
 * Stand-in for the DJI Mobile SDK's battery and the aircraft's battery (the aircraft and its SDK
 * are not available here): full by default, with the charge a run sets
 * (setChargeRemainingInPercent), reported at STATE_RATE_HZ while a state callback is set.
 */
public class Battery extends BaseComponent {
    public static final int FULL_CHARGE_CAPACITY = 3850;
    private volatile int chargeRemainingInPercent = 100;
    private BatteryState.Callback stateCallback;
    private ScheduledFuture<?> ticker;

    public void setChargeRemainingInPercent(int percent) {
        chargeRemainingInPercent = percent;
    }

    public synchronized void setStateCallback(BatteryState.Callback callback) {
        stateCallback = callback;
        if (callback != null && ticker == null) {
            ticker = report(() -> {
                BatteryState.Callback current = stateCallback;
                if (current != null) {
                    current.onUpdate(new BatteryState(chargeRemainingInPercent, FULL_CHARGE_CAPACITY));
                }
            });
        }
    }
}

package dji.common.battery;

/**
 * Stand-in for the DJI Mobile SDK's battery state (the aircraft and its SDK are not available
 * here): the charge left in percent and the full charge capacity in mAh, as the battery reports
 * them.
 */
public class BatteryState {
    public interface Callback {
        void onUpdate(BatteryState state);
    }

    private final int chargeRemainingInPercent;
    private final int fullChargeCapacity;

    public BatteryState(int chargeRemainingInPercent, int fullChargeCapacity) {
        this.chargeRemainingInPercent = chargeRemainingInPercent;
        this.fullChargeCapacity = fullChargeCapacity;
    }

    public int getChargeRemainingInPercent() {
        return chargeRemainingInPercent;
    }

    public int getFullChargeCapacity() {
        return fullChargeCapacity;
    }
}

package dji.common.flightcontroller;

/**
 * Stand-in for the DJI Mobile SDK's LED settings of the aircraft (the aircraft and its SDK are
 * not available here): which of its lights are on.
 */
public class LEDsSettings {
    private final boolean frontLEDsOn;
    private final boolean rearLEDsOn;
    private final boolean statusIndicatorOn;

    private LEDsSettings(Builder builder) {
        frontLEDsOn = builder.frontLEDsOn;
        rearLEDsOn = builder.rearLEDsOn;
        statusIndicatorOn = builder.statusIndicatorOn;
    }

    public boolean areFrontLEDsOn() {
        return frontLEDsOn;
    }

    public boolean areRearLEDsOn() {
        return rearLEDsOn;
    }

    public boolean isStatusIndicatorOn() {
        return statusIndicatorOn;
    }

    public static class Builder {
        private boolean frontLEDsOn = true;
        private boolean rearLEDsOn = true;
        private boolean statusIndicatorOn = true;

        public Builder frontLEDsOn(boolean on) {
            frontLEDsOn = on;
            return this;
        }

        public Builder rearLEDsOn(boolean on) {
            rearLEDsOn = on;
            return this;
        }

        public Builder statusIndicatorOn(boolean on) {
            statusIndicatorOn = on;
            return this;
        }

        public LEDsSettings build() {
            return new LEDsSettings(this);
        }
    }
}

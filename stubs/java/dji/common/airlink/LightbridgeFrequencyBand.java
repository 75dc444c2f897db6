package dji.common.airlink;

/**
 * Stand-in for the DJI Mobile SDK's Lightbridge frequency band (the aircraft and its SDK are not
 * available here), with the SDK's values.
 */
public enum LightbridgeFrequencyBand {
    FREQUENCY_BAND_2_DOT_4_GHZ(0), FREQUENCY_BAND_5_DOT_7_GHZ(1), FREQUENCY_BAND_5_DOT_8_GHZ(2),
    UNKNOWN(255);

    private final int value;

    LightbridgeFrequencyBand(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static LightbridgeFrequencyBand find(int value) {
        for (LightbridgeFrequencyBand item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}

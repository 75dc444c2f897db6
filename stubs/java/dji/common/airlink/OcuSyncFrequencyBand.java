package dji.common.airlink;

/**
 * Stand-in for the DJI Mobile SDK's OcuSync frequency band (the aircraft and its SDK are not
 * available here), with the SDK's values.
 */
public enum OcuSyncFrequencyBand {
    FREQUENCY_BAND_DUAL(0), FREQUENCY_BAND_2_DOT_4_GHZ(1), FREQUENCY_BAND_5_DOT_8_GHZ(2),
    FREQUENCY_BAND_5_DOT_7_GHZ(3), FREQUENCY_BAND_840M_1_DOT_4_GHZ(4), UNKNOWN(255);

    private final int value;

    OcuSyncFrequencyBand(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static OcuSyncFrequencyBand find(int value) {
        for (OcuSyncFrequencyBand item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
